/*
 * A Swing dialog that finds a stored credit-note request and shows its header, lines and totals.
 * From there the user can edit, save, annul, delete, print, preview or email the request, and can
 * link it to an issued credit note. inicializar either opens the search or loads a given record
 * through cargarSolicitud, which checks permissions and then calls mostrarSolicitud to fill the
 * widgets. One integer mode, together with the loaded request and permission codes, drives
 * actualizarEstadoBotones, which decides which controls are active. Widget events reach the
 * handlers through actionPerformed and the mouse callbacks, which match the event source against
 * component fields, so construirInterfaz has to build those components first.
 */
package facturacion.cliente;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Branch;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.DocumentoRegistro;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Util;
import reutil.UtilI;

/**
 * The class listens to its own widgets as both action and mouse listener. The request being shown
 * (solicitud), its source record (registro) and mode are the state that the handlers read and
 * update.
 */
public class SolicitudNotaCredito extends JDialog implements ActionListener, MouseListener
{
  /**
   * Only the values 1, 2 and 4 are assigned. Each handler that changes mode calls
   * actualizarEstadoBotones right after, so that the controls match the new mode.
   */
  private int mode; // mode: 1:SEARCH ONLY 2:VIEW 4:EDIT
  /**
   * Takes the place of the lines table inside scrollTabla when a loaded request is not annulled
   * and has note text. guardar stores its text back into textoNota, but only for the fe-de-erratas
   * modality.
   */
  private javax.swing.JTextArea comentarioArea = new javax.swing.JTextArea();

  /**
   * Replaced on each successful load and by an empty Invoice after a delete. It stays null if the
   * constructor's first load fails.
   */
  private Invoice solicitud;
  /**
   * Holds the record the request was read from; its formato selects the column layout in
   * mostrarLineas. It stays null until the first successful load.
   */
  private DocumentoRegistro registro;

  /**
   * Opens with no id, so inicializar begins with the search dialog.
   */
  public SolicitudNotaCredito(JFrame parent, boolean modal)
  {
    super(parent,modal);
    inicializar(-1,-1);
  }
  /**
   * Opens straight onto the request with this number and document type.
   */
  public SolicitudNotaCredito(JDialog parent, boolean modal, long id, int tipo)
  {
    super(parent,modal);
    inicializar(id,tipo);
  }

  /**
   * Builds the widgets, centres the extra-data panel, picks the starting mode from whether an id
   * was given, and finally shows the window.
   */
  private void inicializar(long id, int tipo)
  {
    // Has to run first: every component field is null until construirInterfaz creates it, and the
    // later steps touch those fields.
    construirInterfaz();
    UtilI.centerPanel(panelMasDatos,panelPestanaMas);

    comentarioArea.setLineWrap(true);

    // -1 is the marker the first constructor passes for "no request given".
    if (id == -1)
    {
      // An empty Invoice gives actualizarEstadoBotones a request to read before the search. If the
      // user cancels the search, the dialog stays in mode 1 with this empty request.
      solicitud = new Invoice();
      mode = 1; // only search allowed
      actualizarEstadoBotones();
      buscar(null);
    }
    else
    {
      // A failed load, whether from a missing record, an error or a permission refusal, leaves the
      // dialog able only to search.
      if (cargarSolicitud(id,tipo))
        mode = 2; // only "modificar" allowed
      else
        mode = 1; // only "buscar" allowed
      actualizarEstadoBotones();
    }

    UtilI.showWindow(this);
  }

  /**
   * Sets each control from mode first, then applies overrides for annulled requests and missing
   * permissions. The overrides only ever call setEnabled(false), so they must stay after the base
   * assignments, or the base assignments would re-enable what they turned off.
   */
  private void actualizarEstadoBotones()
  {
    // buttons
    btnCancelar.setEnabled       (mode == 4);
    // Search is off during editing, so an edit has to end in Guardar or Cancelar before another
    // request can be loaded.
    btnBuscar.setEnabled         (mode == 2 || mode == 1);
    btnPreview.setEnabled        (mode == 2);
    btnImprimir.setEnabled       (mode == 2);
    btnModificar.setEnabled      (mode == 2);
    btnGuardar.setEnabled        (mode == 4);
    btnEliminar.setEnabled       (mode == 2);
    btnAnular.setEnabled         (mode == 2);
    btnEstado.setEnabled         (mode == 2);

      btnEmision.setEnabled      (mode == 4);
      btnCondPago.setEnabled     (mode == 4);
      // In modes 1 and 2 the mode test fails first, so condPago is only read while editing.
      btnLimpiarNota.setEnabled  (mode == 4 && solicitud.condPago.length()!=0);

    // The payment-condition row shows only for requests that have lines. The null test covers the
    // case where the first load failed and solicitud is still null.
    lblCondPago.setVisible       (solicitud!=null && solicitud.lines.size() != 0);
    txtCondPago.setVisible       (solicitud!=null && solicitud.lines.size() != 0);
    btnCondPago.setVisible       (solicitud!=null && solicitud.lines.size() != 0);
    btnLimpiarNota.setVisible    (solicitud!=null && solicitud.lines.size() != 0);

    btnMenu.setEnabled           (mode == 2);
      itemCorregirNumero.setEnabled(mode == 2);
      // Each item that reads a solicitud field tests mode == 2 first, so the field is read only
      // while a request is loaded and shown.
      itemVerDireccion.setEnabled  (mode == 2 && solicitud.anulada == 0);
      itemEnviarEmail.setEnabled   (mode == 2 && solicitud.anulada == 0);

    // Client details need a client id; 0 means the request has none.
    btnVerDatos.setEnabled       (mode == 2 && solicitud.clientId != 0);

      // enable / disable fields
      txtAtencion.setEditable      (mode == 4);
      txtComentario.setEditable    (mode == 4);
      txtDespacho.setEditable      (mode == 4);
      txtFacturasRelac.setEditable (mode == 4);
      txtOrdenCompra.setEditable   (mode == 4);

      btnPeriodo.setEnabled        (mode == 4);

        btnVendedor.setEnabled     (mode == 4);
        // Changing the branch also needs permission code 3 from reutil.Permiso, besides edit mode.
        btnSucursal.setEnabled     (mode == 4 && reutil.Permiso.ok(3));

      // The note text area becomes editable only while editing a request that is not annulled.
      comentarioArea.setEditable   (mode == 4 && solicitud.anulada == 0);

      itemAsignarNota.setEnabled   (mode == 2 && solicitud.anulada == 0);
      // Unassigning is offered only when a note number is set; desasignarNota resets it to 0.
      itemDesasignarNota.setEnabled(mode == 2 && solicitud.notaCreditoNumero > 0);

    // For example, an annulled request in mode 2 keeps Buscar, Eliminar and Estado as the base
    // rules set them, but loses Modificar, Preview, Imprimir and Anular.
    if (solicitud != null && solicitud.anulada == 1)
    {
      btnModificar.setEnabled      (false);

      btnPreview.setEnabled(false);
      btnImprimir.setEnabled(false);

      btnAnular.setEnabled         (false);
    }

    if (mode == 4)
    {
    }

    // Without code 907, the user needs code 906 to modify, correct the number, delete or annul.
    // The request must also belong to them (usuario equals the session nick, ignoring case) and
    // must not be in state S_ISSUED. Status changes then stay off in every case.
    if (mode == 2)
    {
      if (!reutil.Permiso.ok(907))
      {
        // Example: a user holding only 906 who views their own request in state S_ISSUED gets none
        // of the four actions. Viewing someone else's request gives the same result.
        if (!reutil.Permiso.ok(906) || solicitud.usuario.compareToIgnoreCase(AppContext.Session.nick) != 0 || solicitud.estado == Invoice.S_ISSUED)
        {
          btnModificar.setEnabled(false);
          itemCorregirNumero.setEnabled(false);
          btnEliminar.setEnabled(false);
          btnAnular.setEnabled(false);
        }
        btnEstado.setEnabled(false);
      }

      // Linking or unlinking a credit note needs code 909 whatever the other permissions are.
      if (!reutil.Permiso.ok(909))
      {
        itemAsignarNota.setEnabled(false);
        itemDesasignarNota.setEnabled(false);
      }
    }
  }

  /**
   * Matches the source by identity against the fields created in construirInterfaz. A new button
   * needs both addActionListener(this) there and a branch here.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == btnEmision) elegirEmision(e);
    else if (e.getSource() == btnCondPago) elegirCondPago(e);
    else if (e.getSource() == btnLimpiarNota) quitarCondPago(e);
    else if (e.getSource() == btnVerDatos) verDatosCliente(e);
    else if (e.getSource() == btnEstado) cambiarEstado(e);
    else if (e.getSource() == btnPeriodo) elegirPeriodo(e);
    else if (e.getSource() == btnSucursal) elegirSucursal(e);
    else if (e.getSource() == btnVendedor) elegirVendedor(e);
    else if (e.getSource() == btnEliminar) eliminar(e);
    else if (e.getSource() == btnBuscar) buscar(e);
    else if (e.getSource() == btnModificar) modificar(e);
    else if (e.getSource() == btnImprimir) imprimir(e);
    else if (e.getSource() == btnGuardar) guardar(e);
    else if (e.getSource() == btnCancelar) cancelar(e);
    else if (e.getSource() == btnAnular) anular(e);

    else if (e.getSource() == btnPreview) preview(e);

    else if (e.getSource() == itemVerDireccion) verDireccion(e);
    else if (e.getSource() == itemCorregirNumero) corregirNumero(e);
    else if (e.getSource() == itemEnviarEmail) enviarEmail(e);
    else if (e.getSource() == itemAsignarNota) asignarNota(e);
    else if (e.getSource() == itemDesasignarNota) desasignarNota(e);
  }

  /**
   * Rows are edited through the table's mouse clicks. For btnMenu the popup is opened on press in
   * mousePressed, not on click.
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == tablaLineas) editarLinea(e);
    else if (e.getSource() == btnMenu) clicMenu(e);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Opens the popup at the pointer position on the button.
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    if (e.getSource() == btnMenu) mostrarMenu(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
  }


  /**
   * Clears the condition in the model and in the text field. The refresh then sets the clear
   * button again from the request's condPago value.
   */
  private void quitarCondPago(ActionEvent e)
  {
    solicitud.limpiarCondPago();

    txtCondPago.setText("");

    actualizarEstadoBotones();
  }

  /**
   * Fetches the branch of the chosen condition before changing anything. So a cancelled pick or a
   * failed branch lookup leaves the request untouched.
   */
  private void elegirCondPago(ActionEvent e)
  {
    PaymentTermSearchDialog dlg = new PaymentTermSearchDialog (this,true);
    if (dlg.getResult() == null) return;

    PaymentCondition cp = (PaymentCondition)dlg.getResult();

    Branch branch;
    try {
      branch = AppContext.CatalogService.getBranch(AppContext.Session,cp.branchId);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
    }

    // Condition and branch are applied first. aplicarCondPago then stores the code and recomputes
    // the due date from emision plus the request's paymentDays.
    solicitud.setPaymentCondition(cp,branch);

    txtCondPago.setText(cp.description);

    aplicarCondPago(cp.codigo);

    actualizarEstadoBotones();
    return;
  }

  /**
   * Stores the seller id and the Seller object in memory only; nothing reaches the database until
   * guardar.
   */
  private void elegirVendedor(ActionEvent e)
  {
    SellerSelectionDialog dlg = new SellerSelectionDialog (this,true);
    if (dlg.getSelected() == null) return;

    Seller v = (Seller)dlg.getSelected();

    // The seller id is taken from the seller's linked user, not from the Seller object itself.
    solicitud.sellerId = v.user.id;
    solicitud.seller = v;

    txtVendedor.setText(v.user.name);
  }

  /**
   * Only the period id goes into the request. The text field uses the period's toString, the same
   * as when mostrarSolicitud shows a loaded period.
   */
  private void elegirPeriodo(ActionEvent e)
  {
    AccountingPeriodPicker dlg = new AccountingPeriodPicker(this,true);
    if (dlg.getSelected() == null) return;
    AccountingPeriod per = (AccountingPeriod)dlg.getSelected();

    solicitud.periodoId = per.id;

    txtPeriodo.setText(""+per);
  }

  /**
   * Non-modal, so the client dialog can stay open beside this one.
   */
  private void verDatosCliente(ActionEvent e)
  {
    new ClientDialog(this,false,solicitud.clientId,false);
    return;
  }

  private void mostrarMenu(MouseEvent e)
  {
    // Placed at the press coordinates relative to the button that received the event.
    menuContextual.show(e.getComponent(),e.getX(),e.getY());
  }
  private void clicMenu(MouseEvent e)
  {
    return;
  }

  private void verDireccion(ActionEvent e)
  {
    // Modal dialog that gets the whole request object.
    new AddressDialog(this,true,solicitud);
    return;
  }

  /**
   * Asks for a number, checks it with Validador.esInt, asks for confirmation, renumbers the
   * document in the database, then updates the screen. Example: typing "abc" shows a warning and
   * changes nothing. Typing "125" and confirming calls changeDocumentNumber with the old number,
   * the type and 125.
   */
  private void corregirNumero(ActionEvent e)
  {
    String n = JOptionPane.showInputDialog(this,"Nuevo número para la Solicitud de Nota de Crédito:");
    // A null answer means the input dialog was cancelled.
    if (n == null) return;

    if (!reutil.Validador.esInt(n, 1))
    {
      UtilI.showWarning(this,"Ingrese un _número_ para la Solicitud de Nota de Crédito");
      return;
    }

    int newNumber = Integer.parseInt(n);

    if (!UtilI.confirm(this,"Está seguro de modificar el número de la Solicitud de Nota de Crédito a "+newNumber+"?"))
       return;

    // The database is updated first, so a failure here leaves the old number both on screen and in
    // the request.
    try {
      // update number in DB
      AppContext.DataAccess.changeDocumentNumber (AppContext.Session,solicitud.number,solicitud.type,newNumber);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    txtNumero.setText(""+newNumber);
    // Later actions key on solicitud.number (annul, delete, status, print), so it has to follow
    // the database change.
    solicitud.number = newNumber;
  }


  // preview the document before printing it
  private void preview(ActionEvent e)
  {
    // The printer gets the in-memory request, so the preview shows the current field values.
    InvoicePrinter4 p = new InvoicePrinter4(this,null);
    p.setCreditNote(solicitud);

    p.showPreview();
  }

  /**
   * After a confirmed annulment the request is reloaded, so the annulled flag and related fields
   * come from the database and not from local guesses.
   */
  private void anular(ActionEvent e)
  {
    if (!UtilI.confirm(this,"Está seguro de ANULAR esta Solicitud de Nota de Crédito?"))
       return;

    try {
      AppContext.CatalogService.annulRequest (AppContext.Session,solicitud.number,solicitud.type);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    // If the reload fails, solicitud still holds the pre-annulment object, and mode 1 limits the
    // dialog to searching.
    if (!cargarSolicitud(solicitud.number,solicitud.type))
    {
        UtilI.showMessage(this,"El documento se anuló, pero no se pudo volver a recuperar.");
        mode = 1; // only "buscar" allowed
        actualizarEstadoBotones();
        return;
    }
    mode = 2; // view mode
    actualizarEstadoBotones();
  }

  /**
   * Opens an editor on the double-clicked row. It picks the editor from the line category: 0 for
   * products, 4 for document lines, any other for charges and discounts. Each editor receives the
   * current mode.
   */
  private void editarLinea(MouseEvent e)
  {
    if (e.getClickCount() != 2) return;

    // edit the selected line only ...

    int r = tablaLineas.getSelectedRow();
    // -1 means no row is selected. The row index matches the index into solicitud.lines because
    // mostrarLineas adds exactly one table row per line, in order.
    if (r == -1) return;

    DocumentLine line = (DocumentLine)solicitud.lines.get(r);

    DocumentLine newLine;
    // The type of editor decides what the dialog returns; a null result means the editor was
    // cancelled.
    if (line.categoria == 0)
    {
      ProductLineDialog dlg = new ProductLineDialog(this,true,line,solicitud,mode);
      if (dlg.getResult() == null) return;
      newLine = (DocumentLine)dlg.getResult();
    }
    else if (line.categoria == 4)
    {
      DocumentLineDialog dlg = new DocumentLineDialog(this,true,line,solicitud,mode);
      if (dlg.getResult() == null) return;
      newLine = (DocumentLine)dlg.getResult();
    }
    else
    {
      DocumentChargeDialog dlg = new DocumentChargeDialog(this,true,line,mode);
      if (dlg.getResult() == null) return;
      newLine = dlg.getResult();
    }

    // update data & GUI

    if (mode != 2)
    {
      // In view mode (2) the edited line is thrown away. Otherwise it replaces the original at the
      // same index, and mostrarTotales refreshes the totals and rebuilds the table.
      solicitud.replaceLine(newLine,r);
      mostrarTotales();
    }
    actualizarEstadoBotones();
  }

  /**
   * Turns each request line into an eight-column row of a reutil.Informe, then fills the table.
   * When cargarSolicitud has put the comment area in the viewport, the table has no parent, and
   * the method returns without building anything.
   */
  private void mostrarLineas()
  {
    if (tablaLineas.getParent() == null) return;

    try {
      // Loaded before the loop, which uses InvoicePrinter4.wrapDefaultText. A failure shows the
      // error and leaves the table unchanged.
      InvoicePrinter4.loadDefaults();
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    Vector lines = solicitud.getLines();

    reutil.Informe dato = new reutil.Informe();

    DocumentLine ll;
    Object[] linea;

    // Running printed line number. An item whose description wraps over several printed lines
    // takes up a range of numbers.
    int n = 1;
    for (int i=0; i<lines.size(); i++)
    {
      ll = (DocumentLine)lines.get(i);

      linea = new Object[8];

      // num
      linea[1] = "";
      // Column 1 joins the origin references of the line's details with commas. Each detail uses
      // its primary reference if that number is positive, else its secondary, else its tertiary.
      for (int j=0; j<ll.details.size(); j++)
      {
        if (((String)linea[1]).length() > 0) linea[1] += ",";
        LineDetail lg = (LineDetail)(ll.details.get(j));
        if (lg.primarioNumero > 0)
          linea[1] += DocumentTypes.abreviatura(lg.primarioTipo) + lg.primarioNumero + "-" + lg.primarioLinea;
        else
        if (lg.secundarioNumero > 0)
          linea[1] += DocumentTypes.abreviatura(lg.secundarioTipo) + lg.secundarioNumero + "-" + lg.secundarioLinea;
        else
          linea[1] += DocumentTypes.abreviatura(lg.terciarioTipo) + lg.terciarioNumero + "-" + lg.terciarioLinea;
      }
      // With no details, the line's own origin is used, then its alternative origin. If both
      // numbers are 0, the column stays empty.
      if (ll.details.size() == 0)
      {
        if (ll.origenNumero > 0)
          linea[1] = DocumentTypes.abreviatura(ll.origenTipo) + ll.origenNumero;
        else
        if (ll.origenAltNumero > 0)
          linea[1] = DocumentTypes.abreviatura(ll.origenAltTipo) + ll.origenAltNumero;
      }

      // Item categories get a line number and amounts; every other category is treated as a global
      // charge or discount.
      if (Product2.isItem(ll.categoria))
      {
        // line numbers
        Vector units = InvoicePrinter4.wrapDefaultText(ll.description);
        // Example: with n = 3 and a description that wraps into 3 printed lines, the label is
        // "3-5.-" and n becomes 5. The n++ at the end of the loop then moves it to 6.
        if (units.size() > 1)
        {
          linea[0] = n + "-" + (n+units.size()-1) + ".-";
          n += units.size()-1;
        }
        else
          linea[0] = n + ".-";

        // amounts
        linea[2] = ll.quantity;
        linea[5] = ll.unitPrice;
        linea[7] = ll.total;
      }
      else
      {
        // only for charges/discounts
        linea[2] = "";
        linea[5] = "";

        // Category 2 is a discount, shown with a negated total; category 1 is a surcharge. A tax
        // type of 1 marks either one as exempt. A non-zero percent is shown with no decimals, for
        // example "-10%".
        if (ll.categoria == 2)
        {
          linea[0] = "Descuento (neto)";
          if (ll.tax.type == 1) linea[0] = "Descuento (exento)";

          linea[7] = ll.total.negate();

          if (ll.percent.compareTo(new BigDecimal("0")) != 0)
             linea[5] = "-"+Util.getCifraConPuntos(ll.percent,0)+"%";
        }
        else
        if (ll.categoria == 1)
        {
          linea[0] = "Recargo (neto)";
          if (ll.tax.type == 1) linea[0] = "Recargo (exento)";

          linea[7] = ll.total;

          if (ll.percent.compareTo(new BigDecimal("0")) != 0)
             linea[5] = Util.getCifraConPuntos(ll.percent,0)+"%";
        }
        // Cancels the n++ at the end of the loop, so charge rows use no line number. Example:
        // item, discount, item gives "1.-", "Descuento (neto)", "2.-".
        n--;
      }

      // description
      linea[3] = ll.code;
      linea[4] = ll.description;

      // if the line has an item, mark the code and description
      // that differ from the current item with (*)

      if (ll.itemId != 0)
      {
        // Makes two catalog lookups for each line that has an item. Any lookup failure ends the
        // whole method before fillTable, so the table keeps its previous contents.
        String old;
        String actual;

        try {
          old = AppContext.CatalogService.getItemCode(AppContext.Session,ll.itemId);
          actual = AppContext.CatalogService.getDescripcionItem(AppContext.Session,ll.itemId);
        }
        catch (Exception e3) {
          UtilI.showError(this,e3);
          return;
        }

        // Marks the code or description with "(*)" when it differs from the item's current catalog
        // value, so the stored text and the catalog can be told apart.
        if (!old.equals(ll.code))
           linea[3] = "(*)"+ll.code; // asterisk = modified!

        if (!actual.equals(ll.description))
           linea[4] = "(*)"+ll.description; // asterisk = modified!
      }

      // A percentage discount takes priority over an amount. An amount is rounded to 0 decimals
      // and prefixed with "-", for example "-1.500".
      linea[6] = "";
      if (ll.discountPercent.compareTo(BigDecimal.ZERO) != 0)
      {
        linea[6] = "-"+Util.getCifraConPuntos(ll.discountPercent,0)+"%";
      }
      else
      if (ll.discountAmount.compareTo(BigDecimal.ZERO) != 0)
        linea[6] = "-"+ Util.getCifraConPuntos(Util.round(ll.discountAmount, 0));

      dato.agregarFila(Util.toVector(linea));

      n++;
    }

    String[] t = new String[] {"Línea","Det.Orig","Cantidad","Código","Ítem","Precio Unit.","desc","Total"};
    dato.setTitulosColumnas(t);

    // Column 2 is formatted as a quantity and column 5 as a price.
    dato.setTipoCol(2,reutil.Informe.COL_CANT);
    dato.setTipoCol(5,reutil.Informe.COL_PREC);

    // Right-aligns quantity, unit price, discount and total.
    int[] right_align = new int[] {2,5,6,7};
    dato.formatearCifras(right_align);

    // Format 1 keeps the code column and uses eight widths. Any other format, or a missing record,
    // drops the "Código" column and uses seven widths. Each width array must match the number of
    // columns left.
    if (registro != null && registro.formato == 1)
    {
      //               lin det am cod    des 
      int[] anchos = {6,13,10,12,30,10,8,11};
      UtilI.fillTable(tablaLineas,anchos,dato);
    }
    else
    {
      dato.eliminarColumna("Código", true);

      //               lin det am cod des 
      int[] anchos = {6,13,11,41,10,8,11};
      UtilI.fillTable(tablaLineas,anchos,dato);
    }
  }

  /**
   * Reads the record for this number and type, checks that it exists and that the user may see it,
   * then makes it the current request and shows it. It returns false, with solicitud and registro
   * unchanged, on a database error, a missing record or a permission refusal.
   */
  private boolean cargarSolicitud(long id, int tipo)
  {
    DocumentoRegistro reg = null;

    // load from DB

    try {
      reg = AppContext.DataAccess.getRegistro (AppContext.Session,id,tipo);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return false;
    }

    if (reg == null)
    {
      UtilI.showMessage(this,"No existe " + DocumentTypes.nombre(tipo) + " número " + id);
      return false;
    }

    // The request object comes inside the registry record, which is kept too because of its
    // formato.
    Invoice s = reg.solicitud;

    // permissions

    if (!reutil.Permiso.ok(907))
    {
      // Code 907 lets the user see any request. Without it, the user needs code 906 and must own
      // the request, compared by nick ignoring case. These are the same rules
      // actualizarEstadoBotones uses to switch actions off.
      if (!reutil.Permiso.ok(906))
      {
        UtilI.showMessage(this,"No tiene permiso para consultar Solicitudes de Notas de Crédito");
        return false;
      }
      if (s.usuario.compareToIgnoreCase(AppContext.Session.nick) != 0)
      {
        UtilI.showMessage(this,"No tiene permiso para consultar Solicitudes de Notas de Crédito que no sean de usted");
        return false;
      }
    }

    // set properties

    solicitud = s;
    // Both fields are set only after every check has passed.
    registro = reg;

    // find out the scroll panel viewPort

    if (solicitud.anulada == 1 || solicitud.textoNota.length()==0)
       scrollTabla.setViewportView(tablaLineas);
    else
       scrollTabla.setViewportView(comentarioArea);

    // The viewport was just chosen: the table for annulled requests or empty note text, the
    // comment area otherwise. It has to be set before mostrarSolicitud, because mostrarLineas
    // skips the table when the table is not in the viewport.
    scrollTabla.revalidate();

    // Lays the dialog out again because the viewport component may have changed.
    this.pack();
    this.repaint();

    mostrarSolicitud();

    return true;
  }

  private void limpiarFormulario()
  {
    // Clears this dialog's fields through UtilI.clearFields. mostrarLineas then rebuilds the table
    // from the current request, or leaves it alone when the comment area is showing.
    UtilI.clearFields(this,true);

    mostrarLineas();
  }

  /**
   * Fills the header, extra data, state, note link, modality, text fields and totals, in that
   * order. Each lookup failure shows the error and stops, so the fields after it stay as
   * clearFields left them.
   */
  private void mostrarSolicitud()
  {
    limpiarFormulario();

    // Number 0 is the empty Invoice from startup or after a delete, so only the cleared form is
    // shown.
    if (solicitud.number == 0) return;

    txtNumero.setText(""+solicitud.number);
    txtEmision.setText(""+solicitud.emision);

    // the customer name is also shown
    if (solicitud.clientId != 0)
    {
      // The client name comes from the database by id and is not stored on the request.
      String cli;
      try {
        cli = AppContext.DataAccess.getClientName (AppContext.Session,solicitud.clientId);
      }
      catch (Exception e2) {
        UtilI.showError(this,e2);
        return;
      }
      txtCliente.setText(cli);
    }

    // the branch name
    if (solicitud.branchId > 0)
    {
      String br;
      try {
        br = AppContext.CatalogService.getBranchName(AppContext.Session,solicitud.branchId);
      }
      catch (Exception e2) {
        UtilI.showError(this,e2);
        return;
      }
      txtSucursal.setText(br);
    }

    // if anulada, then none of the following fields show info (fields invalid)

    if (solicitud.anulada == 1)
    {
      // For an annulled request, the client field shows the void marker and the method stops
      // before state, note, modality, text fields and totals.
      txtCliente.setText ("***  N U L A  ***");
      lblModalidadValor.setText("");
      return;
    }

    mostrarNotaAsignada();
    mostrarEstado();

    // Each of the five modalities gets its own label. Any other value leaves the label as it was.
    if (solicitud.modality == Invoice.MODALIDAD_ANULACION)
      lblModalidadValor.setText("ANULACIÓN");
    else
    if (solicitud.modality == Invoice.MODALIDAD_ERROR_CANTIDAD)
      lblModalidadValor.setText("ERROR EN CANTIDAD");
    else
    if (solicitud.modality == Invoice.MODALIDAD_DEVOLUCION)
      lblModalidadValor.setText("DEVOLUCIÓN");
    else
    if (solicitud.modality == Invoice.MODALIDAD_ERROR_PRECIO)
      lblModalidadValor.setText("ERROR EN PRECIO");
    else
    if (solicitud.modality == Invoice.MODALIDAD_FE_ERRATAS)
      lblModalidadValor.setText("FE DE ERRATAS");

    txtComentario.setText       (solicitud.comment);
    txtAtencion.setText         (solicitud.attention);
    txtCondPago.setText         (solicitud.condPago);
    txtDespacho.setText         (solicitud.despacho);
    txtFacturasRelac.setText    (solicitud.facturasRelacionadas);
    txtOrdenCompra.setText      (solicitud.purchaseOrder);

    // the accounting period
    if (solicitud.periodoId != 0)
    {
      try {
        AccountingPeriod per = AppContext.CatalogService.getPeriodoContable(AppContext.Session,solicitud.periodoId);
        txtPeriodo.setText(""+ per);
      }
      catch (Exception e2) {
        UtilI.showError(this,e2);
        return;
      }
    }

    // the seller name
    if (solicitud.sellerId != 0)
    {
      try {
        String ven = AppContext.DataAccess.getSellerName (AppContext.Session,solicitud.sellerId);
        txtVendedor.setText(ven);
      }
      catch (Exception e2) {
        UtilI.showError(this,e2);
        return;
      }
    }

    // the comments

    if (solicitud.anulada == 0)
    {
      // Converted with Util.toDisplayText for the text area; guardar stores it back through
      // Util.formatear.
      comentarioArea.setText(Util.toDisplayText(solicitud.textoNota));
    }

    mostrarTotales();
  }

  /**
   * Copies each total into its field by string concatenation, then rebuilds the lines table. A
   * line edit therefore refreshes the totals and the table together.
   */
  private void mostrarTotales()
  {
    txtDctoGlobal.setText      (""+solicitud.totals.descuentoGlobal);
    txtRecargoGlobal.setText   (""+solicitud.totals.recargoGlobal);
    txtIva.setText             (""+solicitud.totals.vat);
    txtExento.setText          (""+solicitud.totals.exempt);
    txtNeto.setText            (""+solicitud.totals.net);
    txtIva.setText             (""+solicitud.totals.vat);
    txtImpuesto.setText        (""+solicitud.totals.impuesto);
    txtTotal.setText           (""+solicitud.totals.total);

    mostrarLineas();
  }

  /*
   * Elimina el documento cargado actualmente
   * de la base de datos
   */
  private void eliminar(ActionEvent e)
  {
    // After the database delete, the request becomes an empty Invoice. mostrarSolicitud then
    // clears the form and stops at number 0, and the dialog returns to search-only. A database
    // error leaves the request, form and mode as they were.
    if (!UtilI.confirm(this,"Está seguro de ELIMINAR esta Solicitud de Nota de Crédito?"))
       return;

    try {
      // delete from DB

      if (solicitud.anulada == 0)
        AppContext.DataAccess.deleteDocument (AppContext.Session,solicitud.number, solicitud.type);
      else
        AppContext.DataAccess.deleteDocument (AppContext.Session,solicitud.number, solicitud.type);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    solicitud = new Invoice();
    mostrarSolicitud();
    mode = 1; // only search allowed
    actualizarEstadoBotones();
  }

  /**
   * Stores the condition code and sets the due date to emision plus paymentDays days using
   * UtilFechas.sumarDias. For example, 30 payment days give a due date 30 days after the issue
   * date.
   */
  private void aplicarCondPago(int codPago)
  {
    solicitud.condPagoCodigo = codPago;
    solicitud.dueDate = reutil.UtilFechas.sumarDias(solicitud.emision,solicitud.paymentDays);
  }
  private void elegirEmision(ActionEvent e)
  {
    // The date dialog opens at the current issue date; a null result means it was cancelled.
    reutil.VObtFecha dlg = new reutil.VObtFecha(this,true,solicitud.emision);
    if (dlg.get() == null) return;

    solicitud.emision = dlg.get();
    txtEmision.setText(""+solicitud.emision);

    // need to recalculate the due date
    aplicarCondPago (solicitud.condPagoCodigo);
  }

  private void guardar(ActionEvent e)
  {
    // Commits any pending text edits, so that the getText calls below read what the user typed.
    UtilI.commitEdits(this);

    solicitud.attention             = txtAtencion.getText();
    solicitud.comment           = txtComentario.getText();
    // Copied from the read-only field, which elegirCondPago and quitarCondPago keep in line with
    // the request.
    solicitud.condPago             = txtCondPago.getText();
    solicitud.despacho             = txtDespacho.getText();
    solicitud.facturasRelacionadas = txtFacturasRelac.getText();
    solicitud.purchaseOrder          = txtOrdenCompra.getText();

    // Only the fe-de-erratas modality takes note text from the text area, and it refuses an empty
    // text. Other modalities keep textoNota as it was loaded.
    if (solicitud.modality == Invoice.MODALIDAD_FE_ERRATAS)
    {
      if (comentarioArea.getText().length() == 0)
      {
        UtilI.showWarning(this,"Debe indicar el texto de la nota de crédito");
        return;
      }
      // the text is encoded before storing it
      solicitud.textoNota = reutil.Util.formatear(comentarioArea.getText());
    }

    // saveRequest both inserts and updates. On failure the dialog stays in mode 4 so the user can
    // fix the data and try again.
    try {
      // insert/update in DB
      AppContext.CatalogService.saveRequest (AppContext.Session,solicitud);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    // back to view mode
    mode = 2;
    // The request is not reloaded, so the screen keeps showing the in-memory values that were just
    // saved.
    actualizarEstadoBotones();

    return;
  };

  /*
   * Recarga el documento actual (deshace las modificaciones)
   */
  private void cancelar(ActionEvent e)
  {
    // Discards edits by reloading the request from the database. If the reload fails, the dialog
    // stays in edit mode.
    if (!cargarSolicitud(solicitud.number,solicitud.type))
      return;
    mode = 2; // view mode
    actualizarEstadoBotones();
  };

  /*
   * Cambia el estado del formulario
   * para permitir escribir
   */
  private void modificar(ActionEvent e)
  {
    // Only switches mode. The pickers write straight into the in-memory request, which is why
    // cancelar reloads from the database to undo changes.
    mode = 4; // editing allowed
    actualizarEstadoBotones();
  };

  /**
   * Prints directly through InvoicePrinter4 unless AppContext.remotePrinting is set. In that case
   * it queues a print request on the server and prints nothing locally.
   */
  private void imprimir(ActionEvent e)
  {
    if (!AppContext.remotePrinting)
    {
      InvoicePrinter4 printer = new InvoicePrinter4(this,null);
      printer.setCreditNote(this.solicitud);
      printer.printDocument();
    }
    else // print through the server queue
    {
      // Types with a printer assigned always go to it. For other types the user
      // picks one, and cancelling sends nothing.
      reutil.Impresora e2 = DocumentTypes.getPrinter(this.solicitud.type);
      // For a type with a printer assigned, e2 is kept from DocumentTypes.getPrinter. Otherwise
      // the user's choice from the dialog replaces it.
      if (DocumentTypes.getPrinterName(this.solicitud.type) == null)
      {
            ClientSelectDialog4 dlg = new ClientSelectDialog4(this,true);
            if (dlg.getSelectedClient() == null) return;
            e2 = (reutil.Impresora)dlg.getSelectedClient();
      }

      // The server job names the document by number and type, plus the id of the chosen printer.
      PrintRequest pj = new PrintRequest();
      pj.number = this.solicitud.number;
      pj.tipo = this.solicitud.type;
      pj.asignadoId = e2.id;

      try {
        AppContext.DataAccess.enviarImpresion(AppContext.Session, pj);
      }
      catch (Exception e3) {
        UtilI.showError(this,e3);
        return;
      }
    }
  };

  /**
   * Opens the number dialog, where -1 means it was cancelled. It loads the chosen number and
   * document kind. If the load fails, the previous request and mode stay as they were.
   */
  private void buscar(ActionEvent e)
  {
    RequestNumberDialog dlg = new RequestNumberDialog(this,true);

    if (dlg.getSelectedId() == -1)
        return;

    if (!cargarSolicitud(dlg.getSelectedId(),dlg.getSelectedKind()))
    {
        return;
    }

    mode = 2; // view mode
    actualizarEstadoBotones();
  }

  /**
   * Exports the request to a PDF in the temp directory named after its number, opens it in a
   * viewer, then starts an email to the customer's address with a subject and an empty body. An
   * export failure stops before the viewer and the email.
   */
  private void enviarEmail(ActionEvent e)
  {
    InvoicePrinter4 printer = new InvoicePrinter4(this,null);
    printer.setCreditNote(solicitud);

    String tmp = reutil.Util.getTempDir() + File.separator +
                 "sol_nota_credito_" + solicitud.number + ".pdf";

    // produce PDF file

    try {
      // The printer gets the in-memory request, so the PDF shows the current values.
      printer.exportPdf(tmp);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    // Rebuilds the same path as an absolute path, then squeezes doubled separators. Each separator
    // is swapped for '>', ">>" becomes ">", and the separator is put back. For example,
    // "/tmp//sol_nota_credito_12.pdf" becomes "/tmp/sol_nota_credito_12.pdf".
    tmp = new File(reutil.Util.getTempDir() + File.separator + "sol_nota_credito_" + solicitud.number + ".pdf").getAbsolutePath();

    // collapse doubled separators
    tmp = tmp.replace(File.separatorChar,'>');
    tmp = tmp.replace(">>",">");
    tmp = tmp.replace('>',File.separatorChar);

    // show PDF viewer dialog

    new reutil.PdfViewer(this,false,"\"" + tmp + "\"");

    // send mail with the solicitud de nota de credito

    UtilI.composeEmail(
      solicitud.customer.email,
      "Solicitud Nota Crédito, No. "+solicitud.number,
      "");

    // Refreshes the controls after the viewer and the email have been launched.
    actualizarEstadoBotones();
  }

  /**
   * Stores only the branch id and shows the branch name. The database is updated only by guardar.
   */
  private void elegirSucursal(ActionEvent e)
  {
    SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this,true);
    if (dlg.obtenerSucursal() == null) return;

    reutil.Sucursal newBranch = (reutil.Sucursal)dlg.obtenerSucursal();

    solicitud.branchId = newBranch.id;

    txtSucursal.setText(newBranch.nombre);
  }

  private void mostrarEstado()
  {
    // An annulled request shows a fixed text. Otherwise Invoice.nombreEstado maps the status code
    // to its name.
    if (solicitud.anulada == 1)
      txtEstado.setText("ANULADA");
    else
      txtEstado.setText(Invoice.nombreEstado(solicitud.estado));
  }
  /**
   * Uses the index chosen in the dialog as the new status code, where -1 means cancelled. It
   * writes the status to the database first, then to the request. actualizarEstadoBotones is not
   * called here, so controls that depend on estado, such as the S_ISSUED check, change only on the
   * next refresh.
   */
  private void cambiarEstado(ActionEvent e)
  {
    SolicitudStatusDialog dlg = new SolicitudStatusDialog(this,true);
    if (dlg.getSelectedIndex() == -1) return;

    int newId = dlg.getSelectedIndex();

    try {
      // update status in DB
      AppContext.CatalogService.cambiarEstadoSolicitud (AppContext.Session,solicitud.number,solicitud.type,newId);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    solicitud.estado = dlg.getSelectedIndex();

    mostrarEstado();

  }

  private void asignarNota(ActionEvent e)
  {
    // new note assigned
    CreditNoteTypeDialog dlg = new CreditNoteTypeDialog(this,true);
    // -1 from the dialog means no note was chosen.
    if (dlg.getNumber() == -1) return;

    // The dialog supplies both the note number and its document type, and both go to the database
    // and then to the request.
    long newId = dlg.getNumber();
    int newType = dlg.getDocType();

    try {
      // update assigned note in DB
      AppContext.CatalogService.asignarNotaCredito (AppContext.Session,solicitud.number,solicitud.type,newId,newType);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    solicitud.notaCreditoNumero = newId;
    solicitud.notaCreditoTipo = newType;

    // Refreshing the controls makes unassign available now that notaCreditoNumero is positive.
    mostrarNotaAsignada();
    actualizarEstadoBotones();
  }

  private void desasignarNota(ActionEvent e)
  {
    // remove the assigned note
    if (!UtilI.confirm(this,"Está SEGURO de desasignar la "+DocumentTypes.nombre(solicitud.notaCreditoTipo)+" N°" + solicitud.notaCreditoNumero))
      return;

    // The database link is removed first. Both local fields are then reset to 0, which hides the
    // note and disables unassign.
    try {
      // update assigned note in DB
      AppContext.CatalogService.desasignarNotaCredito (AppContext.Session,solicitud.number,solicitud.type);
    }
    catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    solicitud.notaCreditoNumero = 0;
    solicitud.notaCreditoTipo = 0;

    mostrarNotaAsignada();
    actualizarEstadoBotones();
  }

  /**
   * A bold label (style 1) and the type prefix followed by the number mean a note is linked. A
   * plain label and an empty field mean none is.
   */
  private void mostrarNotaAsignada()
  {
    if (solicitud.notaCreditoNumero != 0)
    {
      lblNotaCredito.setFont(new Font("Tahoma", 1, 11));
      txtNotaCredito.setText(DocumentTypes.prefijo(solicitud.notaCreditoTipo)+solicitud.notaCreditoNumero);
    }
    else
    {
      lblNotaCredito.setFont(new Font("Tahoma", 0, 11));
      txtNotaCredito.setText("");
    }

  }

  // Variables declaration - do not modify
  private javax.swing.JButton btnAnular;
  private javax.swing.JButton btnBuscar;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnCondPago;
  private javax.swing.JButton btnEliminar;
  private javax.swing.JButton btnEstado;
  private javax.swing.JButton btnEmision;
  private javax.swing.JButton btnGuardar;
  private javax.swing.JButton btnImprimir;
  private javax.swing.JButton btnMenu;
  private javax.swing.JButton btnModificar;
  private javax.swing.JButton btnPeriodo;
  private javax.swing.JButton btnPreview;
  private javax.swing.JButton btnLimpiarNota;
  private javax.swing.JButton btnSucursal;
  private javax.swing.JButton btnVendedor;
  private javax.swing.JButton btnVerDatos;
  private javax.swing.JLabel lblNumero;
  private javax.swing.JLabel lblFacturasRelac;
  private javax.swing.JLabel lblRecargoGlobal;
  private javax.swing.JLabel lblModalidad;
  private javax.swing.JLabel lblEmision;
  private javax.swing.JLabel lblEstado;
  private javax.swing.JLabel lblExento;
  private javax.swing.JLabel lblComentario;
  private javax.swing.JLabel lblImpuesto;
  private javax.swing.JLabel lblNeto;
  private javax.swing.JLabel lblIva;
  private javax.swing.JLabel lblTotal;
  private javax.swing.JPanel panelDatos;
  private javax.swing.JPanel panelComentario;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JPopupMenu.Separator separadorMenu;
  private javax.swing.JTabbedPane pestanas;
  private javax.swing.JLabel lblAtencion;
  private javax.swing.JLabel lblPeriodo;
  private javax.swing.JLabel lblSucursal;
  private javax.swing.JLabel lblCondPago;
  private javax.swing.JLabel lblDctoGlobal;
  private javax.swing.JLabel lblDespacho;
  private javax.swing.JLabel lblModalidadValor;
  private javax.swing.JLabel lblNotaCredito;
  private javax.swing.JLabel lblOrdenCompra;
  private javax.swing.JLabel lblCliente;
  private javax.swing.JLabel lblVendedor;
  private javax.swing.JMenuItem itemEnviarEmail;
  private javax.swing.JMenuItem itemAsignarNota;
  private javax.swing.JMenuItem itemCorregirNumero;
  private javax.swing.JMenuItem itemDesasignarNota;
  private javax.swing.JMenuItem itemVerDireccion;
  private javax.swing.JPanel panelAtencion;
  private javax.swing.JPanel panelDespacho;
  private javax.swing.JPanel panelFacturas;
  private javax.swing.JPanel panelFecha;
  private javax.swing.JPanel panelMasDatos;
  private javax.swing.JPanel panelOrden;
  private javax.swing.JPanel panelPestanaMas;
  private javax.swing.JPanel panelPeriodo;
  private javax.swing.JPanel panelSucursal;
  private javax.swing.JPanel panelTotales;
  private javax.swing.JPanel panelVendedor;
  private javax.swing.JPopupMenu menuContextual;
  /**
   * Its viewport switches between tablaLineas and comentarioArea depending on the loaded request.
   */
  private javax.swing.JScrollPane scrollTabla;
  /**
   * Row i matches index i of solicitud.lines, which editarLinea relies on.
   */
  private javax.swing.JTable tablaLineas;
  private javax.swing.JTextField txtAtencion;
  private javax.swing.JTextField txtCliente;
  private javax.swing.JTextField txtComentario;
  private javax.swing.JTextField txtCondPago;
  private javax.swing.JTextField txtDctoGlobal;
  private javax.swing.JTextField txtDespacho;
  private javax.swing.JTextField txtEstado;
  private javax.swing.JTextField txtExento;
  private javax.swing.JTextField txtFacturasRelac;
  private javax.swing.JTextField txtEmision;
  private javax.swing.JTextField txtImpuesto;
  private javax.swing.JTextField txtIva;
  private javax.swing.JTextField txtNotaCredito;
  private javax.swing.JTextField txtNeto;
  private javax.swing.JTextField txtNumero;
  private javax.swing.JTextField txtOrdenCompra;
  private javax.swing.JTextField txtPeriodo;
  private javax.swing.JTextField txtRecargoGlobal;
  private javax.swing.JTextField txtSucursal;
  private javax.swing.JTextField txtTotal;
  private javax.swing.JTextField txtVendedor;
  // End of variables declaration

  private void construirInterfaz()
  {
    // Every component is created before any listener or layout call. The listeners added below
    // register this dialog, which then tells sources apart by comparing them with these fields.
    menuContextual = new javax.swing.JPopupMenu();
    itemVerDireccion = new javax.swing.JMenuItem();
    itemCorregirNumero = new javax.swing.JMenuItem();
    itemEnviarEmail = new javax.swing.JMenuItem();
    separadorMenu = new javax.swing.JPopupMenu.Separator();
    itemAsignarNota = new javax.swing.JMenuItem();
    itemDesasignarNota = new javax.swing.JMenuItem();
    panelPrincipal = new javax.swing.JPanel();
    pestanas = new javax.swing.JTabbedPane();
    panelDatos = new javax.swing.JPanel();
    lblNumero = new javax.swing.JLabel();
    txtNumero = new javax.swing.JTextField();
    lblCliente = new javax.swing.JLabel();
    txtCliente = new javax.swing.JTextField();
    panelFecha = new javax.swing.JPanel();
    lblEmision = new javax.swing.JLabel();
    txtEmision = new javax.swing.JTextField();
    btnEmision = new javax.swing.JButton();
    lblCondPago = new javax.swing.JLabel();
    txtCondPago = new javax.swing.JTextField();
    btnCondPago = new javax.swing.JButton();
    btnLimpiarNota = new javax.swing.JButton();
    lblNotaCredito = new javax.swing.JLabel();
    txtNotaCredito = new javax.swing.JTextField();
    scrollTabla = new javax.swing.JScrollPane();
    tablaLineas = new javax.swing.JTable();
    panelTotales = new javax.swing.JPanel();
    lblExento = new javax.swing.JLabel();
    lblNeto = new javax.swing.JLabel();
    lblIva = new javax.swing.JLabel();
    txtNeto = new javax.swing.JTextField();
    txtIva = new javax.swing.JTextField();
    txtTotal = new javax.swing.JTextField();
    lblImpuesto = new javax.swing.JLabel();
    txtExento = new javax.swing.JTextField();
    lblTotal = new javax.swing.JLabel();
    txtImpuesto = new javax.swing.JTextField();
    lblDctoGlobal = new javax.swing.JLabel();
    txtDctoGlobal = new javax.swing.JTextField();
    txtRecargoGlobal = new javax.swing.JTextField();
    lblRecargoGlobal = new javax.swing.JLabel();
    btnVerDatos = new javax.swing.JButton();
    panelComentario = new javax.swing.JPanel();
    lblComentario = new javax.swing.JLabel();
    txtComentario = new javax.swing.JTextField();
    lblEstado = new javax.swing.JLabel();
    lblModalidad = new javax.swing.JLabel();
    lblModalidadValor = new javax.swing.JLabel();
    txtEstado = new javax.swing.JTextField();
    btnEstado = new javax.swing.JButton();
    panelPestanaMas = new javax.swing.JPanel();
    panelMasDatos = new javax.swing.JPanel();
    panelAtencion = new javax.swing.JPanel();
    lblAtencion = new javax.swing.JLabel();
    txtAtencion = new javax.swing.JTextField();
    panelDespacho = new javax.swing.JPanel();
    lblDespacho = new javax.swing.JLabel();
    txtDespacho = new javax.swing.JTextField();
    panelFacturas = new javax.swing.JPanel();
    lblFacturasRelac = new javax.swing.JLabel();
    txtFacturasRelac = new javax.swing.JTextField();
    panelOrden = new javax.swing.JPanel();
    lblOrdenCompra = new javax.swing.JLabel();
    txtOrdenCompra = new javax.swing.JTextField();
    panelPeriodo = new javax.swing.JPanel();
    lblPeriodo = new javax.swing.JLabel();
    txtPeriodo = new javax.swing.JTextField();
    btnPeriodo = new javax.swing.JButton();
    panelSucursal = new javax.swing.JPanel();
    lblSucursal = new javax.swing.JLabel();
    txtSucursal = new javax.swing.JTextField();
    btnSucursal = new javax.swing.JButton();
    panelVendedor = new javax.swing.JPanel();
    lblVendedor = new javax.swing.JLabel();
    btnVendedor = new javax.swing.JButton();
    txtVendedor = new javax.swing.JTextField();
    btnBuscar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    btnModificar = new javax.swing.JButton();
    btnImprimir = new javax.swing.JButton();
    btnGuardar = new javax.swing.JButton();
    btnEliminar = new javax.swing.JButton();
    btnAnular = new javax.swing.JButton();
    btnPreview = new javax.swing.JButton();
    btnMenu = new javax.swing.JButton();

    // The popup items are added in a fixed order, with a separator before the two credit-note
    // items.
    itemVerDireccion.setText("Ver la dirección en el documento");
    itemVerDireccion.addActionListener(this);

    menuContextual.add(itemVerDireccion);

    itemCorregirNumero.setText("Corregir el Número del documento");
    itemCorregirNumero.addActionListener(this);

    menuContextual.add(itemCorregirNumero);

    itemEnviarEmail.setText("Enviar por E-mail");
    itemEnviarEmail.addActionListener(this);

    menuContextual.add(itemEnviarEmail);

    menuContextual.add(separadorMenu);

    itemAsignarNota.setText("Asignar Nota de Crédito ya Emitida");
    itemAsignarNota.addActionListener(this);

    menuContextual.add(itemAsignarNota);

    itemDesasignarNota.setText("Desasignar Nota de Crédito Asignada");
    itemDesasignarNota.addActionListener(this);

    menuContextual.add(itemDesasignarNota);

    // DISPOSE_ON_CLOSE releases the dialog when its window is closed.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Solicitud de Nota Crédito");
    // NetBeans AbsoluteLayout positions each component by the fixed x, y, width and height given
    // with it; -1 keeps the component's preferred size.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblNumero.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblNumero.setText("Número");

    panelDatos.add(lblNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

    txtNumero.setEditable(false);

    panelDatos.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 70, -1));

    lblCliente.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblCliente.setText("Cliente");

    panelDatos.add(lblCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, -1, -1));

    txtCliente.setEditable(false);

    panelDatos.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 306, -1));

    panelFecha.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha y Nota de Crédito", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    panelFecha.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblEmision.setText("Emisión");

    panelFecha.add(lblEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

    txtEmision.setEditable(false);

    panelFecha.add(txtEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 108, -1));

    btnEmision.setText("...");
    btnEmision.addActionListener(this);

    panelFecha.add(btnEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

    lblCondPago.setText("Cond. Pago");

    panelFecha.add(lblCondPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

    // Read-only. The text changes only through the condition picker, the clear button or loading a
    // request.
    txtCondPago.setEditable(false);
    txtCondPago.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");

    panelFecha.add(txtCondPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 54, 108, -1));

    btnCondPago.setText("...");
    btnCondPago.addActionListener(this);

    panelFecha.add(btnCondPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

    btnLimpiarNota.setText("x");
    btnLimpiarNota.addActionListener(this);

    panelFecha.add(btnLimpiarNota, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 54, -1, -1));

    lblNotaCredito.setFont(new java.awt.Font("Tahoma", 1, 11));
    lblNotaCredito.setText("Nota Crédito");

    panelFecha.add(lblNotaCredito, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

    txtNotaCredito.setEditable(false);

    panelFecha.add(txtNotaCredito, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 81, 108, -1));

    panelDatos.add(panelFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, 315, 117));

    // Starts with an empty model; mostrarLineas refills it through UtilI.fillTable.
    tablaLineas.setModel(new javax.swing.table.DefaultTableModel (
      new Object [][] {

      },
      new String [] {

      }
    ));
    // Needed for the double-click that opens the line editor.
    tablaLineas.addMouseListener(this);

    // The table is the default viewport until cargarSolicitud picks one for a loaded request.
    scrollTabla.setViewportView(tablaLineas);

    panelDatos.add(scrollTabla, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 693, 180));

    panelTotales.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    panelTotales.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblNeto.setText("Neto");

    panelTotales.add(lblNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

    lblIva.setText("IVA");

    panelTotales.add(lblIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

    lblTotal.setText("Total");

    panelTotales.add(lblTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

    txtNeto.setEditable(false);
    txtNeto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

    txtIva.setEditable(false);
    txtIva.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

    txtTotal.setEditable(false);
    txtTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

    lblExento.setText("Exento");

    panelTotales.add(lblExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

    txtExento.setEditable(false);
    txtExento.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

    lblImpuesto.setText("+ IMP.");

    panelTotales.add(lblImpuesto, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

    txtImpuesto.setEditable(false);
    txtImpuesto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtImpuesto, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

    lblDctoGlobal.setText("Dcto global");

    panelTotales.add(lblDctoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));

    txtDctoGlobal.setEditable(false);
    txtDctoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtDctoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 30, 80, -1));

    txtRecargoGlobal.setEditable(false);
    txtRecargoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    panelTotales.add(txtRecargoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 80, -1));

    lblRecargoGlobal.setText("Rcgo global");

    panelTotales.add(lblRecargoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 50, -1, -1));

    panelDatos.add(panelTotales, new org.netbeans.lib.awtextra.AbsoluteConstraints(345, 63, 369, 150));

    btnVerDatos.setText("ver datos");
    btnVerDatos.addActionListener(this);

    panelDatos.add(btnVerDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 27, -1, -1));

    panelComentario.setLayout(new java.awt.BorderLayout());

    lblComentario.setText("Comentario   ");
    panelComentario.add(lblComentario, java.awt.BorderLayout.WEST);
    panelComentario.add(txtComentario, java.awt.BorderLayout.CENTER);

    panelDatos.add(panelComentario, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 414, 693, -1));

    lblEstado.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblEstado.setText("Estado");

    panelDatos.add(lblEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

    lblModalidad.setText("Modalidad:");

    panelDatos.add(lblModalidad, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 189, -1, -1));

    lblModalidadValor.setText("modalidad...");

    panelDatos.add(lblModalidadValor, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 189, -1, -1));

    txtEstado.setEditable(false);

    panelDatos.add(txtEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 27, 135, -1));

    btnEstado.setText("...");
    btnEstado.addActionListener(this);

    panelDatos.add(btnEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(657, 27, -1, -1));

    pestanas.addTab("Datos Principales", panelDatos);

    // The null layout lets panelMasDatos keep the bounds set below, which UtilI.centerPanel
    // adjusts in inicializar.
    panelPestanaMas.setLayout(null);

    panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    // Stacks the extra-data rows vertically in the order they are added.
    panelMasDatos.setLayout(new javax.swing.BoxLayout(panelMasDatos, javax.swing.BoxLayout.Y_AXIS));

    panelAtencion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblAtencion.setText("Atención");

    panelAtencion.add(lblAtencion, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
    panelAtencion.add(txtAtencion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

    panelMasDatos.add(panelAtencion);

    panelDespacho.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblDespacho.setText("Despacho a");

    panelDespacho.add(lblDespacho, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
    panelDespacho.add(txtDespacho, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

    panelMasDatos.add(panelDespacho);

    panelFacturas.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblFacturasRelac.setText("Facturas relac.");

    panelFacturas.add(lblFacturasRelac, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
    panelFacturas.add(txtFacturasRelac, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

    panelMasDatos.add(panelFacturas);

    panelOrden.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblOrdenCompra.setText("Orden de Compra");

    panelOrden.add(lblOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
    panelOrden.add(txtOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

    panelMasDatos.add(panelOrden);

    panelPeriodo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblPeriodo.setText("Período Contable");

    panelPeriodo.add(lblPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    txtPeriodo.setEditable(false);

    panelPeriodo.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

    btnPeriodo.setText("...");
    btnPeriodo.addActionListener(this);

    panelPeriodo.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

    panelMasDatos.add(panelPeriodo);

    panelSucursal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblSucursal.setText("Sucursal");

    panelSucursal.add(lblSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    txtSucursal.setEditable(false);

    panelSucursal.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

    btnSucursal.setText("...");
    btnSucursal.addActionListener(this);

    panelSucursal.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

    panelMasDatos.add(panelSucursal);

    panelVendedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblVendedor.setText("Vendedor");

    panelVendedor.add(lblVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    btnVendedor.setText("...");
    btnVendedor.addActionListener(this);

    panelVendedor.add(btnVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

    txtVendedor.setEditable(false);

    panelVendedor.add(txtVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

    panelMasDatos.add(panelVendedor);

    panelPestanaMas.add(panelMasDatos);
    panelMasDatos.setBounds(108, 81, 540, 234);

    pestanas.addTab("Más Datos", panelPestanaMas);

    panelPrincipal.add(pestanas, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

    btnEliminar.setText("Eliminar");
    btnEliminar.addActionListener(this);

    panelPrincipal.add(btnEliminar, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 480, -1, -1));

    btnBuscar.setText("Buscar");
    btnBuscar.addActionListener(this);

    panelPrincipal.add(btnBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 480, -1, -1));

    btnModificar.setText("Modificar");
    btnModificar.addActionListener(this);

    panelPrincipal.add(btnModificar, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 480, -1, -1));

    btnImprimir.setText("Imprimir");
    btnImprimir.addActionListener(this);

    panelPrincipal.add(btnImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 480, -1, -1));

    btnGuardar.setText("Guardar");
    btnGuardar.addActionListener(this);

    panelPrincipal.add(btnGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 480, -1, -1));

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);

    panelPrincipal.add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(430, 480, -1, -1));

    btnAnular.setText("Anular");
    btnAnular.addActionListener(this);

    panelPrincipal.add(btnAnular, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 480, -1, -1));

    btnPreview.setText("Preview");
    btnPreview.addActionListener(this);

    panelPrincipal.add(btnPreview, new org.netbeans.lib.awtextra.AbsoluteConstraints(520, 480, -1, -1));

    btnMenu.setText("...");
    // A mouse listener rather than an action listener, so that mousePressed can place the popup at
    // the pointer.
    btnMenu.addMouseListener(this);

    panelPrincipal.add(btnMenu, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 480, -1, -1));

    getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

    // Sizes the dialog to its contents; cargarSolicitud packs again after switching the viewport.
    pack();
  }
}
