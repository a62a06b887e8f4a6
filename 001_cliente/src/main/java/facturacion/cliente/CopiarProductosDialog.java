/*
 * Copies a given set of products from a source price list into a destination list that the user
 * chooses. Setup follows the same order as the price-copy dialog: read the source list name, open
 * the destination picker at once, and show the window only if both succeed. The update-price
 * checkbox, through itemStateChanged and actualizarHabilitados, enables or disables the QM and
 * discount options. copiar passes all three flags with the product Vector to
 * AppContext.DataAccess.copiarProductos in a single call.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.PriceList;
import reutil.UtilI;

public class CopiarProductosDialog
    extends JDialog
    implements ActionListener, ItemListener {

  /**
   * id de la lista de donde se toman los productos
   */
  private int idListaOrigen = -1;

  /**
   * Handed unchanged to copiarProductos; this dialog never reads or alters its contents.
   */
  private Vector productos;

  /**
   * Null after a cancelled first pick, which makes the constructor dispose the dialog before
   * showing it.
   */
  private PriceList listaDestino = null;

  public CopiarProductosDialog(JDialog parent,
                               boolean modal,
                               int idListaOrigen,
                               Vector productos) {
    super(parent, modal);
    this.inicializarComponentes();

    this.idListaOrigen = idListaOrigen;
    this.productos = productos;

    String nombreLista = "";

    // If the source list name cannot be read, the error is shown and the dialog is disposed.
    try {
      nombreLista = AppContext.DataAccess.obtenerNombreLista(AppContext.Session,
                                                      idListaOrigen);
      this.txtListaOrigen.setText(nombreLista);
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      this.dispose();
      return;
    }

    // The destination is chosen before the window appears, so copiar always has a non-null
    // listaDestino.
    this.seleccionarListaDestino();

    if (this.listaDestino == null) {
      this.dispose();
      return;
    }

    UtilI.showWindow( this);

  }

  /**
   * Ties the QM and discount options to the update-price option. A disabled checkbox keeps its
   * selected state, and copiar still passes that state.
   */
  private void actualizarHabilitados() {

    boolean habilitado = this.chkActualizarPrecio.isSelected();

    this.chkQuienManda.setEnabled(habilitado);
    this.chkDescuento.setEnabled(habilitado);
  }

  private JButton btnCancelar;
  private JButton btnCopiar;
  private ButtonGroup grupoBotones;
  private JButton btnBuscarDestino;
  private JCheckBox chkDescuento;
  private JCheckBox chkActualizarPrecio;
  private JCheckBox chkQuienManda;
  private JLabel lblListaDestino;
  private JLabel lblListaOrigen;
  private JPanel panelPrincipal;
  private JPanel panelBotones;
  private JTextField txtListaDestino;
  private JTextField txtListaOrigen;

  private void inicializarComponentes() {

    this.grupoBotones = new ButtonGroup();
    this.panelPrincipal = new JPanel();
    this.panelBotones = new JPanel();
    this.btnCopiar = new JButton();
    this.btnCancelar = new JButton();
    this.lblListaDestino = new JLabel();
    this.txtListaDestino = new JTextField();
    this.btnBuscarDestino = new JButton();
    this.chkActualizarPrecio = new JCheckBox();
    this.chkQuienManda = new JCheckBox();
    this.chkDescuento = new JCheckBox();
    this.lblListaOrigen = new JLabel();
    this.txtListaOrigen = new JTextField();

    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle("Copia de Productos seleccionados a otra Lista");
    this.getContentPane().setLayout(new AbsoluteLayout());

    this.panelPrincipal.setLayout(new AbsoluteLayout());

    this.panelBotones.setLayout(new FlowLayout(1, 12, 5));

    this.btnCopiar.setText("Copiar");
    this.btnCopiar.addActionListener(this);
    this.panelBotones.add(btnCopiar);

    this.btnCancelar.setText("Cancelar");
    this.btnCancelar.addActionListener(this);
    this.panelBotones.add(btnCancelar);

    this.panelPrincipal.add(this.panelBotones,
                            new AbsoluteConstraints(0, 216, 351, 36));

    this.lblListaDestino.setText("Lista Destino");
    this.panelPrincipal.add(this.lblListaDestino,
                            new AbsoluteConstraints(27, 63, -1, -1));

    this.txtListaDestino.setEditable(false);
    this.panelPrincipal.add(this.txtListaDestino,
                            new AbsoluteConstraints(117, 63, 162, -1));

    this.btnBuscarDestino.setText("...");
    this.btnBuscarDestino.addActionListener(this);
    this.panelPrincipal.add(this.btnBuscarDestino,
                            new AbsoluteConstraints(279, 63, -1, -1));

    // Selected before the listener is added, so no item event fires during construction. The
    // dependent boxes also start selected and enabled, which matches this state without calling
    // actualizarHabilitados.
    this.chkActualizarPrecio.setSelected(true);
    this.chkActualizarPrecio.setText(
        "Si producto YA existe, actualizar precio.");
    this.chkActualizarPrecio.addItemListener(this);
    this.panelPrincipal.add(this.chkActualizarPrecio,
                            new AbsoluteConstraints(27, 108, -1, -1));

    this.chkQuienManda.setSelected(true);
    this.chkQuienManda.setText("y QM (quien manda, margen o precio)");

    this.panelPrincipal.add(this.chkQuienManda,
                            new AbsoluteConstraints(45, 162, -1, -1));

    this.chkDescuento.setSelected(true);
    this.chkDescuento.setText("y % M\u00e1x. de Descuento");
    this.panelPrincipal.add(this.chkDescuento,
                            new AbsoluteConstraints(45, 135, -1, -1));

    this.lblListaOrigen.setText("Lista Origen");
    this.panelPrincipal.add(this.lblListaOrigen,
                            new AbsoluteConstraints(27, 36, -1, -1));

    this.txtListaOrigen.setEditable(false);

    this.panelPrincipal.add(this.txtListaOrigen,
                            new AbsoluteConstraints(117, 36, 162, -1));

    this.getContentPane().add(this.panelPrincipal,
                              new AbsoluteConstraints(0, 0, 351, 261));

    // pack sizes the dialog from the 351x261 main panel placed just above.
    this.pack();
  }

  /**
   * el objeto que se recibe, es el obj. o boton. que origino el evento
   *
   */

  public void actionPerformed(ActionEvent e) {

    // The action is chosen by comparing the event source by identity with each button.
    if (e.getSource() == this.btnCopiar) {
      this.copiar(e);
    }
    else if (e.getSource() == this.btnCancelar) {
      this.cancelar(e);
    }
    else if (e.getSource() == this.btnBuscarDestino) {
      this.buscarListaDestino(e);
    }
  }

  /**
   * maneja los items.
   *
   * @param ie ItemEvent
   */

  public void itemStateChanged(ItemEvent ie) {
    // Only the update-price checkbox registers this listener; the source check keeps any other
    // item event from toggling the options.
    if (ie.getSource() == this.chkActualizarPrecio) {
      this.cambioActualizarPrecio(ie);
    }
  }

  private void cancelar(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Flags go in the order update price, discount, QM. A failure shows the error and leaves the
   * dialog open; success shows the confirmation and closes it.
   */
  private void copiar(ActionEvent e) {

    try {
      AppContext.DataAccess.
          copiarProductos(AppContext.Session,
                                            this.idListaOrigen,
            this.listaDestino.id, this.productos,
            this.chkActualizarPrecio.isSelected(),
            this.chkDescuento.isSelected(),
            this.chkQuienManda.isSelected());
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    UtilI.showMessage(this, "Listo.");
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Reopens the picker; cancelling it keeps the destination chosen earlier.
   */
  private void buscarListaDestino(ActionEvent e) {
    this.seleccionarListaDestino();
  }

  /**
   * Opens PriceListDialog with PriceList.TIPO_LISTA. A null result leaves listaDestino and its
   * text field unchanged.
   */
  private void seleccionarListaDestino() {

    PriceListDialog priceListDialog = new PriceListDialog(this, true,
        PriceList.TIPO_LISTA, false);
    if (priceListDialog.getResult() == null) {
      return;
    }
    this.listaDestino = (PriceList) priceListDialog.getResult();
    this.txtListaDestino.setText(this.listaDestino.name);
  }

  /**
   * Runs on both selection and deselection, so the dependent options always follow the
   * update-price checkbox.
   */
  private void cambioActualizarPrecio(ItemEvent ie) {
    this.actualizarHabilitados();
  }
}
