/*
 * Lets the user edit the extra taxes of an invoice in a dialog. It works on the object returned by
 * documento.copy(), not on the passed reference. The constructor fills the table from that
 * object's totals.extraTaxes and wires selection to actualizarBotones. Adding opens a tax picker
 * and then a value dialog chosen by tax type; deleting removes the selected entry, and both
 * rebuild the table from the list. Aceptar stores the working list for getImpuestos, while
 * Cancelar or closing the window leave it null, so callers read getImpuestos after the modal
 * dialog returns and treat null as no change.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.ent.Discount;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Tax;
import reutil.Informe;
import reutil.UtilI;

public class ImpuestosDialog extends JDialog implements ActionListener,
    WindowListener {
  /**
   * documento is the working object from copy(); every add and delete goes to its
   * totals.extraTaxes.
   */
  private Invoice documento, documentoEntrada;
  /**
   * When modo is 2, Agregar and Eliminar both stay disabled.
   */
  private int modo;
  /**
   * Result for the caller: null until Aceptar, then the working extraTaxes list.
   */
  private Vector impuestos = null;

  /** Creates new form ImpuestosDialog */
  public ImpuestosDialog(JDialog d, boolean modal, Invoice documento, int modo) {
    super(d, modal);
    iniciarComponentes();
    this.modo = modo;
    this.documentoEntrada = documento;
    this.documento = documento.copy();
    cargarTabla();
    tablaImpuestos.getSelectionModel().addListSelectionListener(
        new ImpuestosSelectionListener(this));
    actualizarBotones();
    UtilI.showWindow(this);
  }

  /**
   * Rebuilds the whole table from the working list each time, one row per Discount in list order,
   * so table row i matches list element i; eliminarImpuesto relies on this.
   */
  private void cargarTabla() {
    Informe datos = new Informe();
    for (int i = 0; i < documento.totals.extraTaxes.size(); i++) {
      Discount descto = (Discount) documento.totals.extraTaxes.get(i);
      BigDecimal tasa=null;
      // Only a positive rate is shown; a zero or negative rate leaves the Tasa cell null.
      if (descto.rate.compareTo(BigDecimal.ZERO)>0)
        tasa = descto.rate;
      // fiscalCredit 1 shows "Sí"; any other value shows "no".
      String creditable = "no";
      if (descto.fiscalCredit == 1)
        creditable = "Sí";
      // The $ Neto Afecto cell is always an empty string.
      Object row[] = { descto.codigoSii, descto.type, descto.name, "", tasa,
          descto.amount, creditable };
      datos.agregarComoFila(row);
    }
    // Column 1 holds the type; the values "0" and "1" are replaced by labels, so a type of 0
    // displays as "Adicional".
    datos.reemplazar(1, "0", "Adicional");
    datos.reemplazar(1, "1", "Específico");
    String headers[] = { "Código SII", "Tipo", "Nombre", "$ Neto Afecto", "Tasa(%)", "$ Impuesto", "da crédito?" };
    datos.setTitulosColumnas(headers);
    // Number formatting applies to columns 3 to 5: net, rate and tax amount.
    int[] cs = { 3, 4, 5 };
    datos.formatearCifras(cs);
    int[] ancho = { 11, 11, 35, 13, 9, 11, 10 };
    UtilI.fillTable(tablaImpuestos, ancho,
        datos);
  }

  /**
   * Agregar depends only on modo; Eliminar also needs a selected row, so it can only be clicked
   * with a row selected.
   */
  final void actualizarBotones() {
    int fila = tablaImpuestos.getSelectedRow();
    btnAgregar.setEnabled(modo!=2);
    btnEliminar.setEnabled(modo!=2 && fila!=-1);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void iniciarComponentes() {
    grupoBotones = new javax.swing.ButtonGroup();
    panelPrincipal = new javax.swing.JPanel();
    panelBotones = new javax.swing.JPanel();
    btnAceptar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    panelImpuestos = new javax.swing.JPanel();
    scrollImpuestos = new javax.swing.JScrollPane();
    tablaImpuestos = new javax.swing.JTable();
    panelAcciones = new javax.swing.JPanel();
    panelAccionesBotones = new javax.swing.JPanel();
    btnAgregar = new javax.swing.JButton();
    btnEliminar = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Impuestos en el documento");
    addWindowListener(this);
    getContentPane().setLayout(
        new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT,
        10, 5));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    panelBotones.add(btnAceptar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    panelBotones.add(btnCancelar);

    panelPrincipal.add(panelBotones,
        new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 234, 630, 36));

    panelImpuestos.setBorder(javax.swing.BorderFactory
        .createTitledBorder(null, "Impuestos en el documento",
            javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("Tahoma", 0, 11),
            new java.awt.Color(0, 0, 255)));
    panelImpuestos.setLayout(new java.awt.BorderLayout());

    // Placeholder model; cargarTabla replaces it in the constructor.
    tablaImpuestos.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][] { { null, null, null, null }, { null, null, null, null },
            { null, null, null, null }, { null, null, null, null }, },
        new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
    scrollImpuestos.setViewportView(tablaImpuestos);

    panelImpuestos.add(scrollImpuestos, java.awt.BorderLayout.CENTER);

    panelAcciones.setLayout(new java.awt.BorderLayout());

    panelAccionesBotones.setLayout(new java.awt.FlowLayout(
        java.awt.FlowLayout.CENTER, 5, 2));

    btnAgregar.setText("Agregar");
    btnAgregar.addActionListener(this);
    panelAccionesBotones.add(btnAgregar);

    btnEliminar.setText("Eliminar");
    btnEliminar.addActionListener(this);
    panelAccionesBotones.add(btnEliminar);

    panelAcciones.add(panelAccionesBotones, java.awt.BorderLayout.WEST);

    panelImpuestos.add(panelAcciones, java.awt.BorderLayout.SOUTH);

    panelPrincipal.add(panelImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9,
        612, 162));

    getContentPane().add(panelPrincipal,
        new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 630, 279));

    pack();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnAceptar)
      aceptar(e);
    else if (e.getSource() == btnCancelar)
      cancelar(e);
    else if (e.getSource() == btnAgregar)
      agregarImpuesto(e);
    else if (e.getSource() == btnEliminar)
      eliminarImpuesto(e);
  }

  public void windowActivated(WindowEvent e) {}

  public void windowClosed(WindowEvent e) {}

  /**
   * Closing from the window frame behaves like Cancelar and leaves getImpuestos null.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this)
      cerrarVentana(e);
  }

  public void windowDeactivated(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowOpened(WindowEvent e) {}

  private void aceptar(ActionEvent e) {
    aceptarCambios();
  }

  private void cancelar(ActionEvent e) {
    setVisible(false);
    dispose();
  }

  /**
   * UtilI.commitEdits runs before the list is taken; then the working list becomes the result and
   * the dialog is disposed.
   */
  private void aceptarCambios() {
    UtilI.commitEdits(this);
    impuestos = documento.totals.extraTaxes;
    setVisible(false);
    dispose();
  }

  /**
   * Returns null unless the dialog was closed with Aceptar.
   */
  public Vector getImpuestos() {
    return impuestos;
  }

  private void cerrarVentana(WindowEvent e) {
    setVisible(false);
    dispose();
  }

  /**
   * The new Discount is built from the chosen Tax and then completed by a second dialog.
   * Tax.TIPO_ADICIONAL uses TaxValueDialog, which gets the net of the invoice lines for that tax
   * code from DocumentLine.netForTax; any other type uses SpecificTaxDialog. A null from either
   * dialog returns, so nothing is added.
   */
  private void agregarImpuesto(ActionEvent e) {
    TaxSelectDialog2 dialogo = new TaxSelectDialog2(this, true);
    if (dialogo.getSelectedTax() == null)
      return;
    Tax impuesto = dialogo.getSelectedTax();
    Discount dcto = new Discount(impuesto);
    if (impuesto.type == Tax.TIPO_ADICIONAL) {
      TaxValueDialog dd = new TaxValueDialog(this, true, impuesto.description,
          DocumentLine.netForTax(documento.lines, impuesto.code), dcto);
      if (dd.getResult() == null) {
        System.out.println("null");
        return;
      }
      dcto = dd.getResult();
    } else {
      SpecificTaxDialog specific = new SpecificTaxDialog(this, true, impuesto.description, dcto);
      if (specific.getResult() == null) {
        System.out.println("null");
        return;
      }
      dcto = specific.getResult();
    }
    // The list grows only after both dialogs returned a result; the table and buttons are then
    // refreshed from it.
    documento.totals.extraTaxes.add(dcto);
    cargarTabla();
    actualizarBotones();
  }

  /**
   * Uses the table row index directly as the list index, which holds because cargarTabla keeps
   * rows in list order.
   */
  private void eliminarImpuesto(ActionEvent e) {
    int fila = tablaImpuestos.getSelectedRow();
    documento.totals.extraTaxes.remove(fila);
    cargarTabla();
    actualizarBotones();
  }

  private javax.swing.JButton btnAceptar;

  private javax.swing.JButton btnAgregar;

  private javax.swing.JButton btnCancelar;

  private javax.swing.JButton btnEliminar;

  private javax.swing.ButtonGroup grupoBotones;

  private javax.swing.JPanel panelPrincipal;

  private javax.swing.JPanel panelBotones;

  private javax.swing.JPanel panelAcciones;

  private javax.swing.JPanel panelAccionesBotones;

  private javax.swing.JScrollPane scrollImpuestos;

  private javax.swing.JPanel panelImpuestos;

  private javax.swing.JTable tablaImpuestos;

}
