/*
 * Copies the prices of a given set of products from a source price list to a destination list that
 * the user chooses. The constructor reads the source list's name and at once opens the destination
 * picker; the window is shown only if both steps succeed. copiar then makes one call to
 * AppContext.DataAccess.copiarPrecios with the source id, the destination id, the product Vector
 * as received and the two checkbox flags. The dialog closes after a successful copy.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class CopiarPreciosDialog
    extends JDialog
    implements ActionListener {

  /**
   * id de la lista de donde se toman los precios
   */
  private int idListaOrigen = -1;

  /**
   * Handed unchanged to copiarPrecios; this dialog never reads or alters its contents.
   */
  private Vector productos;

  /**
   * Stays null if the first picker is cancelled, which makes the constructor dispose the dialog.
   * Once set, copiar relies on it being non-null.
   */
  private PriceList listaDestino = null;

  public CopiarPreciosDialog(JDialog parent,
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

    // The destination is chosen before the window appears, so the dialog is never shown without
    // one.
    this.seleccionarListaDestino();

    if (this.listaDestino == null) {
      this.dispose();
      return;
    }

    UtilI.showWindow( this);

  }

  private JButton btnCancelar;
  private JButton btnCopiar;
  private ButtonGroup grupoBotones;
  private JButton btnBuscarDestino;
  private JCheckBox chkDescuento;
  private JCheckBox chkQuienManda;
  private JLabel lblActualizar;
  private JLabel lblAdvertencia1;
  private JLabel lblListaDestino;
  private JLabel lblListaOrigen;
  private JLabel lblAdvertencia2;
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

    this.chkQuienManda = new JCheckBox();
    this.chkDescuento = new JCheckBox();

    this.lblListaOrigen = new JLabel();
    this.txtListaOrigen = new JTextField();
    this.lblActualizar = new JLabel();
    this.lblAdvertencia1 = new JLabel();
    this.lblAdvertencia2 = new JLabel();

    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle("Copia de Precios seleccionados a otra Lista");
    this.getContentPane().setLayout(new AbsoluteLayout());

    this.panelPrincipal.setLayout(new AbsoluteLayout());

    // FlowLayout alignment 1 is CENTER, with 12 pixels between buttons and 5 above and below.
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

    // Both extra options start selected, so by default the maximum discount and the QM value are
    // copied along with the price.
    this.chkQuienManda.setSelected(true);
    this.chkQuienManda.setText("QM (quien manda, margen o precio)");
    this.panelPrincipal.add(chkQuienManda,
                            new AbsoluteConstraints(45, 162, -1, -1));

    this.chkDescuento.setSelected(true);
    this.chkDescuento.setText("% M\u00e1x. de Descuento");

    this.panelPrincipal.add(chkDescuento,
                            new AbsoluteConstraints(45, 135, -1, -1));

    this.lblListaOrigen.setText("Lista Origen");
    this.panelPrincipal.add(this.lblListaOrigen,
                            new AbsoluteConstraints(27, 36, -1, -1));

    this.txtListaOrigen.setEditable(false);

    this.panelPrincipal.add(this.txtListaOrigen,
                            new AbsoluteConstraints(117, 36, 162, -1));

    this.lblActualizar.setText("Adem\u00e1s de precio, actualizar:");
    this.panelPrincipal.add(this.lblActualizar,
                            new AbsoluteConstraints(27, 108, -1, -1));

    // Font style 1 is Font.BOLD and Color(255, 0, 0) is pure red; both warning lines use this
    // style.
    this.lblAdvertencia1.setFont(new java.awt.Font("Tahoma", 1, 11));
    this.lblAdvertencia1.setForeground(new java.awt.Color(255, 0, 0));
    this.lblAdvertencia1.setText("Esto s\u00f3lo copia precios para productos que se repitan.");
    this.panelPrincipal.add(this.lblAdvertencia1,
                            new AbsoluteConstraints(9, 261, -1, -1));

    this.lblAdvertencia2.setFont(new java.awt.Font("Tahoma", 1, 11));
    this.lblAdvertencia2.setForeground(new java.awt.Color(255, 0, 0));
    this.lblAdvertencia2.setText("Si producto no existe en lista destino, no se agregar\u00e1.");
    this.panelPrincipal.add(this.lblAdvertencia2,
                            new AbsoluteConstraints(9, 279, -1, -1));

    // The 306-pixel height leaves room for the warning labels at y=261 and 279, below the button
    // panel at y=216.
    this.getContentPane().add(this.panelPrincipal,
                              new AbsoluteConstraints(0, 0, 360, 306));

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

  private void cancelar(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * The checkbox values are read at click time and passed in the order discount, then QM. A
   * failure shows the error and keeps the dialog open for another try; success shows the
   * confirmation and closes it.
   */
  private void copiar(ActionEvent e) {

    try {
      AppContext.DataAccess.
          copiarPrecios(AppContext.Session,
                                            this.idListaOrigen,
            this.listaDestino.id, this.productos,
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
   * text field untouched, which the constructor checks right after the first call.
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
}
