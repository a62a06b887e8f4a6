/*
 * Dialog that edits the non-recoverable VAT lines of an invoice, working on the object returned by
 * copy() rather than on the passed invoice. The table is rebuilt from
 * totals.nonRecoverableVatLines after each add or delete. Buttons are re-enabled by
 * actualizarBotones on every selection change, through TablaSelectionListener, and after each
 * rebuild. Aceptar runs confirmar, which sums the lines and checks the sum against the invoice
 * VAT. Only a successful confirm fills listaIva. Cancel and closing the window dispose the dialog
 * and leave getListaIva returning null.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

public class IvaNoRecuperableDialog extends JDialog implements ActionListener, WindowListener
{
  /**
   * modo 2 opens the dialog read-only. documentoOriginal must be non-null, since its totals are
   * read and its copy() is taken.
   */
  public IvaNoRecuperableDialog(JDialog parentDialog, boolean modal, facturacion.ent.Invoice documentoOriginal, int modo)
  {
    super(parentDialog, modal);
    // Components must exist before any field below is set or the table is filled.
    initComponents();
    
    // The common-use VAT panel is hidden, so txtComun is filled and toggled but not shown.
    panelComun.setVisible(false);

    this.modo = modo;
    this.docOriginal = documentoOriginal;
    this.documento = documentoOriginal.copy();

    txtComun.setText(""+ documentoOriginal.totals.commonUseIva);
    cargarTabla();
    // Registered after the first cargarTabla, so every later selection change refreshes the
    // buttons.
    tablaIva.getSelectionModel().addListSelectionListener(new TablaSelectionListener(this));
    // Runs after modo is assigned, because the enabled states depend on it.
    actualizarBotones();
    
    UtilI.showWindow(this);
  }

  
  /**
   * Rebuilds every row from nonRecoverableVatLines in list order. Row i is always list entry i, and
   * eliminar depends on that.
   */
  private void cargarTabla()
  {
    reutil.Informe datos = new reutil.Informe();
    for (int i=0; i < documento.totals.nonRecoverableVatLines.size(); i++)
    {
      facturacion.ent.Discount2 descuento =
        (facturacion.ent.Discount2) documento.totals.nonRecoverableVatLines.get(i);
      // Type 3 shows motivos[1] and type 4 shows motivos[2]. Any other type falls back to
      // motivos[0].
      String causa = motivos[0];
      if (descuento.type == 3)
        causa = motivos[1];
      else if (descuento.type == 4)
        causa = motivos[2];
      Object[] row = new Object[] { causa, Long.valueOf(descuento.amount) };
      datos.agregarComoFila(row);
    }
    datos.setTitulosColumnas(new String[] { "Causa", "$ IVA no rec" });
    datos.formatearCifras(new int[] { 1 });
    int[] anchoColumnas = new int[] { 65, 35 };
    UtilI.fillTable(tablaIva, anchoColumnas, datos);
  }
  
  
  // modo 2: solo vista
  final void actualizarBotones()
  {
    int fila = tablaIva.getSelectedRow();
    btnAgregar.setEnabled(modo != 2);
    btnEliminar.setEnabled(modo != 2 && fila != -1);
    txtComun.setEditable(modo != 2);
  }
  
  
  private void initComponents()
  { 
    grupo = new ButtonGroup();
    panelPrincipal = new JPanel();
    panelBotones = new JPanel();
    btnAceptar = new JButton();
    btnCancelar = new JButton();
    panelIva = new JPanel();
    scrollTabla = new JScrollPane();
    tablaIva = new JTable();
    panelAcciones = new JPanel();
    panelBotonesTabla = new JPanel();
    btnAgregar = new JButton();
    btnEliminar = new JButton();
    lblObs = new JLabel();
    panelComun = new JPanel();
    lblMontoComun = new JLabel();
    txtComun = new JTextField();
    lblMoneda = new JLabel();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("IVA no recuperable en el documento");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    
    panelPrincipal.setLayout(new AbsoluteLayout());
    
    panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    panelBotones.add(btnAceptar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    panelBotones.add(btnCancelar);

    panelPrincipal.add(panelBotones, new AbsoluteConstraints(0, 243, 630, 36));

    panelIva.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "IVA(s) no recuperable(s) en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    panelIva.setLayout(new BorderLayout());

    // Placeholder four-by-four content; cargarTabla fills the table after initComponents returns.
    tablaIva.setModel(new DefaultTableModel(
      new Object [][] { { null, null, null, null}, { null, null, null, null}, { null, null, null, null}, { null, null, null, null} },
      new String [] {"Title 1", "Title 2", "Title 3", "Title 4"}
    ));
    scrollTabla.setViewportView(tablaIva);

    panelIva.add(scrollTabla, BorderLayout.CENTER);

    panelAcciones.setLayout(new BorderLayout());

    panelBotonesTabla.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

    btnAgregar.setText("Agregar");
    btnAgregar.addActionListener(this);
    panelBotonesTabla.add(btnAgregar);

    btnEliminar.setText("Eliminar");
    btnEliminar.addActionListener(this);
    panelBotonesTabla.add(btnEliminar);

    panelAcciones.add(panelBotonesTabla, BorderLayout.WEST);

    panelIva.add(panelAcciones, BorderLayout.SOUTH);

    panelPrincipal.add(panelIva, new AbsoluteConstraints(9, 9, 612, 162));

    lblObs.setText("Obs: NO indique IVA no recuperable por una factura a declarar fuera de plazo, eso es autom\u00e1tico.");
    panelPrincipal.add(lblObs, new AbsoluteConstraints(18, 225, -1, -1));

    panelComun.setLayout(new AbsoluteLayout());

    lblMontoComun.setText("Monto IVA de uso com\u00fan:");
    panelComun.add(lblMontoComun, new AbsoluteConstraints(9, 9, -1, -1));

    txtComun.setHorizontalAlignment(JTextField.RIGHT);
    panelComun.add(txtComun, new AbsoluteConstraints(171, 9, 81, -1));

    lblMoneda.setText("$");
    panelComun.add(lblMoneda, new AbsoluteConstraints(162, 9, -1, -1));

    panelPrincipal.add(panelComun, new AbsoluteConstraints(9, 180, 396, 36));

    getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 630, 279));

    pack();
  } 
  
  
  /**
   * Dispatches by event source to one handler per button.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == btnAceptar)
      aceptar(e);
    else if (e.getSource() == btnCancelar)
      cancelar(e);
    else if (e.getSource() == btnAgregar)
      agregar(e);
    else if (e.getSource() == btnEliminar)
      eliminar(e);
  }
  
  public void windowActivated(WindowEvent e) {}
  
  public void windowClosed(WindowEvent e) {}
  
  /**
   * Closing the window goes through cerrar, which disposes without confirming, so listaIva stays
   * null.
   */
  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == this)
      cerrar(e);
  }
  
  public void windowDeactivated(WindowEvent e) {}
  
  public void windowDeiconified(WindowEvent e) {}
  
  public void windowIconified(WindowEvent e) {}
  
  public void windowOpened(WindowEvent e) {}
  
  
  private void aceptar(ActionEvent e)
  {
    confirmar();
  }
  
  
  private void cancelar(ActionEvent e)
  {
    setVisible(false);
    dispose(); 
  }
  
  
  /**
   * On failure the error is shown and the dialog stays open, so the user can remove lines and
   * retry. Example: lines of 300 and 200 sum to 500; with a VAT of 400 the check fails and nothing
   * is stored.
   */
  private void confirmar()
  {
    // Pending edits are committed first, so field values are current before the totals are
    // recomputed.
    UtilI.commitEdits(this);
    ivaNoRec = 0;
    documento.totals.commonUseIva = 0;
    // The total is rebuilt from scratch out of the lines rather than adjusted incrementally.
    documento.totals.nonRecoverableVat = 0;
    for (int i=0; i < documento.totals.nonRecoverableVatLines.size(); i++)
    {
      facturacion.ent.Discount2 descuento =
        (facturacion.ent.Discount2) documento.totals.nonRecoverableVatLines.get(i);
      documento.totals.nonRecoverableVat += descuento.amount;
    }
    if (documento.totals.nonRecoverableVat + documento.totals.commonUseIva > documento.totals.vat.longValue())
    {
      UtilI.showError(this, "El total de IVA no recuperable ($"+ documento.totals.nonRecoverableVat
        +") no puede superar el total de IVA ($"+ documento.totals.vat +")");
      return;
    }
    // Set only after the check passes, so a non-null getListaIva result means a confirmed list.
    listaIva = documento.totals.nonRecoverableVatLines;

    setVisible(false);
    dispose();
  }
  
  
  /**
   * Returns null if the dialog was cancelled, closed, or its check failed.
   */
  public Vector getListaIva()
  {
    return listaIva;
  }
  
  
  private void cerrar(WindowEvent e)
  {
    setVisible(false);
    dispose();
  }
  
  
  /**
   * Maps the chosen reason index to a line type: 0 to 1, 1 to 3, any other to 4. cargarTabla maps
   * these back to the same motivos labels.
   */
  private void agregar(ActionEvent e)
  {
    reutil.VObtCualquierCosa dialog = new reutil.VObtCualquierCosa(this, true, motivos);
    // -1 means no reason was chosen, so nothing is added.
    if (dialog.getISel() == -1)
      return;
    int code = 0;
    if (dialog.getISel() == 0)
      code = 1;
    else if (dialog.getISel() == 1)
      code = 3;
    else code = 4;
    String sugerido = "";
    // The full invoice VAT is suggested only for the first line. Later lines start with an empty
    // suggestion.
    if (documento.totals.nonRecoverableVatLines.size() == 0)
      sugerido = Util.getCifraConPuntos(documento.totals.vat);
    long monto = UtilI.askLong(this, "$ IVA no recuperable", sugerido, 1);
    // Zero and negative amounts are rejected without a message.
    if (monto <= 0)
      return;
    facturacion.ent.Discount2 discount = new facturacion.ent.Discount2(code, monto);
    documento.totals.nonRecoverableVatLines.add(discount);
    cargarTabla();
    actualizarBotones();
  }
  
  
  /**
   * Relies on the button being enabled only with a selection, and on row i matching list entry i.
   */
  private void eliminar(ActionEvent e)
  {
    int fila = tablaIva.getSelectedRow();
    documento.totals.nonRecoverableVatLines.remove(fila);
    cargarTabla();
    actualizarBotones();
  }
  
  
  /**
   * Null until confirmar succeeds.
   */
  private Vector listaIva = null;
  private facturacion.ent.Invoice documento;
  private facturacion.ent.Invoice docOriginal;
  private int modo;
  /**
   * Index order matters: agregar and cargarTabla both map types to these positions.
   */
  private String[] motivos = {
    "Compras destinadas a generar operaciones exentas",
    "Gastos rechazados",
    "Otro motivo"
  };
  private long ivaNoRec = -1;


  
  private JButton btnAceptar;
  private JButton btnAgregar;
  private JButton btnCancelar;
  private JButton btnEliminar;
  private ButtonGroup grupo;
  private JLabel lblMontoComun;
  private JLabel lblMoneda;
  private JLabel lblObs;
  private JPanel panelPrincipal;
  private JPanel panelBotones;
  private JPanel panelAcciones;
  private JPanel panelIva;
  private JPanel panelBotonesTabla;
  private JScrollPane scrollTabla;
  private JPanel panelComun;
  private JTable tablaIva;
  private JTextField txtComun;
}
