/*
 * Looks up a cover letter by number, shows it, and lets the user edit it, annul it, delete it,
 * renumber it, preview it, print it or mail it. Every button and menu item reports to one
 * actionPerformed, which dispatches by event source. The popup menu opens when the mouse is
 * pressed on the "..." button. The int modo (search, consult or edit), the loaded carta's estado
 * and several permission checks together decide in actualizarEstado which controls are active, so
 * every change of mode or letter is followed by a call to it. cargarCarta is the one path that
 * fetches a letter, checks access, replaces carta and tienePermisoTotal, and refills the fields
 * through recargarVista.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.Util;
import reutil.UtilI;
import reutil.VObtTextoRico;

public class ConsultaCartaDialog
    extends JDialog
    implements ActionListener, MouseListener {

  //Estados
  private static final int BUSCAR = 1;
  /**
   * modo only ever holds one of these three values, and every test compares it with ==, never as
   * bit flags.
   */
  private static final int CONSULTAR = 2;
  /**
   * Edit mode: the date, seller, body and contact fields become changeable, and only Guardar and
   * Cancelar are offered to finish.
   */
  private static final int APENDIZAR = 4;

  /**
   * Whenever this changes, actualizarEstado must be called afterwards or the controls will not
   * match the new mode.
   */
  private int modo;
  //Datos
  private facturacion.ent.CartaPresentacion carta;
  /**
   * Raised only while refrescarBoton calls UtilI.clearFields.
   */
  private boolean cargando = false;
  /**
   * True when the session's employee is the loaded letter's seller and tienePermisoVendedor
   * approved it. It is set together with carta in cargarCarta, and actualizarEstado combines it
   * with permission 840 when permission 830 is missing.
   */
  private boolean tienePermisoTotal = false;
  private JButton btnAnular;
  private JButton btnBuscar;
  private JButton btnCancelar;
  private JButton btnEliminar;
  private JButton btnFechaEmision;
  private JButton btnGuardar;
  private JButton btnImprimir;
  private JButton btnMenu;
  private JButton btnModificar;
  private JButton btnModificarCuerpo;
  private JButton btnPreview;
  private JButton btnBuscarVendedor;
  private JButton btnVerDatos;
  private JLabel lblNumero;
  private JLabel lblEmision;
  private JPanel panelDatos;
  private JPanel panelCuerpo;
  private JPanel panelPrincipal;
  private JPanel panelBotonesCuerpo;
  private JScrollPane scrollCuerpo;
  private JTabbedPane pestanas;
  private JLabel lblAtencion;
  private JLabel lblDepartamento;
  private JLabel lblCliente;
  private JLabel lblVendedor;
  private JMenuItem menuEnviarEmail;
  private JMenuItem menuCorregirNumero;
  private JMenuItem menuVerDireccion;
  private JPanel filaAtencion;
  private JPanel filaDepartamento;
  private JPanel panelFechas;
  private JPanel panelMasDatos;
  private JPanel panelPestanaMasDatos;
  private JPanel filaVendedor;
  private JPopupMenu menuContextual;
  private ButtonGroup grupoBotones;
  private JTextField txtCliente;
  private JTextField txtAtencion;
  private JTextPane txtCuerpo;
  private JTextField txtDepartamento;
  private JTextField txtFechaEmision;
  private JTextField txtNumero;
  private JTextField txtVendedor;

  /**
   * Opens in search mode with an empty letter and prompts for a number at once.
   */
  public ConsultaCartaDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    inicializar(-1);
  }

  /**
   * Opens directly on letter numero, subject to the permission checks in cargarCarta.
   */
  public ConsultaCartaDialog(JDialog parent, boolean modal, int numero) {
    super(parent, modal);
    inicializar(numero);
  }

  /**
   * A numero of -1 selects search mode. Any other value loads that letter. showWindow runs last,
   * after mode and controls are set.
   */
  private void inicializar(int numero) {
    construirComponentes();
    UtilI.centerPanel(panelMasDatos, panelPestanaMasDatos);
    if (numero == -1) {
      //abrir para buscar
      carta = new facturacion.ent.CartaPresentacion();
      modo = BUSCAR;
      actualizarEstado();
      // If the user cancels this first prompt or the load fails, the dialog stays open in search
      // mode with the empty letter.
      buscar(null);
    }
    else {
      //abrir como consultar
      if (UtilI.versionEvaluacion) {
        //Si es una version de evaluacion no puede revisar documentos
        UtilI.showWarning(this,
                     "En versión de evaluación no puede revisar este documento");
        // Disposed before showWindow, so in evaluation mode the dialog is never shown.
        dispose();
        return;
      }
      // On failure carta stays null here. actualizarEstado reads carta only behind modo ==
      // CONSULTAR or a null check, so search mode does not dereference it.
      if (cargarCarta(numero)) {
        modo = CONSULTAR;
      }
      else {
        //Si cargarCarta lleva al mensaje de error, pero vuelve a este
        //estado
        modo = BUSCAR;
      }
      actualizarEstado();
    }
    UtilI.showWindow(this);
  }

  /**
   * Works in three layers: base rules by mode, then restrictions for annulled letters, then
   * permission restrictions. The later layers only turn controls off, so they must stay after the
   * base assignments.
   */
  private void actualizarEstado() {
    btnCancelar.setEnabled(modo == APENDIZAR);
    btnBuscar.setEnabled( (modo == CONSULTAR) || (modo == BUSCAR));
    btnPreview.setEnabled(modo == CONSULTAR);
    btnImprimir.setEnabled(modo == CONSULTAR);
    btnModificar.setEnabled(modo == CONSULTAR);
    btnGuardar.setEnabled(modo == APENDIZAR);
    btnEliminar.setEnabled(modo == CONSULTAR);
    btnAnular.setEnabled(modo == CONSULTAR);
    btnFechaEmision.setEnabled(modo == APENDIZAR);
    btnModificarCuerpo.setEnabled(modo == APENDIZAR);
    btnMenu.setEnabled( (modo == CONSULTAR));
    menuCorregirNumero.setEnabled( (modo == CONSULTAR));
    // Address and e-mail are offered only for letters with estado 0. An annulled letter (estado 1)
    // loses them.
    menuVerDireccion.setEnabled(modo == CONSULTAR && carta.estado == 0);
    menuEnviarEmail.setEnabled(modo == CONSULTAR && carta.estado == 0);
    // verDatos passes carta.idCliente to the client dialog, so the button stays off while it is 0.
    btnVerDatos.setEnabled(modo == CONSULTAR && carta.idCliente != 0);
    btnBuscarVendedor.setEnabled(modo == APENDIZAR);
    txtAtencion.setEditable(modo == APENDIZAR);
    txtDepartamento.setEditable(modo == APENDIZAR);

    // Example: an annulled letter in consult mode with permission 830 keeps Buscar, Eliminar, the
    // "..." menu and Corregir; Eliminar then goes through eliminarCartaNula.
    if (carta != null && carta.estado == 1) {
      //Anulada
      btnModificar.setEnabled(false);
      btnPreview.setEnabled(false);
      btnImprimir.setEnabled(false);
      btnAnular.setEnabled(false);
    }
    if (reutil.Permiso.ok(830)) {
      //puede consultar todo
    }
    else {
      //no puede consultar todo
      //tiene permiso de consultar tan solo carta sean esas
      btnBuscarVendedor.setEnabled(false);
      if (modo == CONSULTAR) {
        // Example: without 830 but with 840, a user who is not the letter's seller
        // (tienePermisoTotal false) can still preview and print, but cannot modify, delete, annul
        // or renumber.
        if (reutil.Permiso.ok(840) && tienePermisoTotal) {
          //sin restricciones adicionales
        }
        else {
          //no puede modificar carta
          btnModificar.setEnabled(false);
          //no puede eliminar carta
          btnEliminar.setEnabled(false);
          btnAnular.setEnabled(false);
          menuCorregirNumero.setEnabled(false);
        }
      }
    }
  }

  /**
   * Builds two tabs with fixed absolute positions. Every control registers this dialog as
   * ActionListener except btnMenu, which uses the MouseListener so the popup can appear at the
   * press point. This must run before actualizarEstado, which touches every control.
   */
  private void construirComponentes() {
    menuContextual = new JPopupMenu();
    menuVerDireccion = new JMenuItem();
    menuCorregirNumero = new JMenuItem();
    menuEnviarEmail = new JMenuItem();
    grupoBotones = new ButtonGroup();
    panelPrincipal = new JPanel();
    pestanas = new JTabbedPane();
    panelDatos = new JPanel();
    lblNumero = new JLabel();
    txtNumero = new JTextField();
    lblCliente = new JLabel();
    txtCliente = new JTextField();
    panelFechas = new JPanel();
    lblEmision = new JLabel();
    txtFechaEmision = new JTextField();
    btnFechaEmision = new JButton();
    btnVerDatos = new JButton();
    panelCuerpo = new JPanel();
    scrollCuerpo = new JScrollPane();
    txtCuerpo = new JTextPane();
    panelBotonesCuerpo = new JPanel();
    btnModificarCuerpo = new JButton();
    panelPestanaMasDatos = new JPanel();
    panelMasDatos = new JPanel();
    filaAtencion = new JPanel();
    lblAtencion = new JLabel();
    txtAtencion = new JTextField();
    filaDepartamento = new JPanel();
    lblDepartamento = new JLabel();
    txtDepartamento = new JTextField();
    filaVendedor = new JPanel();
    lblVendedor = new JLabel();
    btnBuscarVendedor = new JButton();
    txtVendedor = new JTextField();
    btnEliminar = new JButton();
    btnBuscar = new JButton();
    btnModificar = new JButton();
    btnGuardar = new JButton();
    btnCancelar = new JButton();
    btnAnular = new JButton();
    btnPreview = new JButton();
    btnImprimir = new JButton();
    btnMenu = new JButton();

    menuVerDireccion.setText("Ver la dirección en el documento");
    menuVerDireccion.addActionListener(this);
    menuContextual.add(menuVerDireccion);

    menuCorregirNumero.setText("Corregir el número del documento");
    menuCorregirNumero.addActionListener(this);
    menuContextual.add(menuCorregirNumero);

    menuEnviarEmail.setText("Enviar por E-mail");
    menuEnviarEmail.addActionListener(this);
    menuContextual.add(menuEnviarEmail);

    getContentPane().setLayout(new AbsoluteLayout());

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Consulta de Carta de Presentación");
    panelPrincipal.setLayout(new AbsoluteLayout());

    panelDatos.setLayout(new AbsoluteLayout());

    lblNumero.setFont(new Font("Tahoma", 1, 12));
    lblNumero.setText("Número");
    panelDatos.add(lblNumero, new AbsoluteConstraints(18, 9, -1, -1));

    txtNumero.setEditable(false);
    panelDatos.add(txtNumero, new AbsoluteConstraints(18, 27, 70, -1));

    lblCliente.setFont(new Font("Tahoma", 1, 12));
    lblCliente.setText("Cliente");
    panelDatos.add(lblCliente, new AbsoluteConstraints(108, 9, -1, -1));

    txtCliente.setEditable(false);
    panelDatos.add(txtCliente, new AbsoluteConstraints(108, 27, 333, -1));

    panelFechas.setLayout(new AbsoluteLayout());

    panelFechas.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0,
        new Font("Tahoma", 0, 11),
        new Color(0, 0, 255)));
    lblEmision.setText("Emisión");
    panelFechas.add(lblEmision, new AbsoluteConstraints(27, 27, -1, -1));

    txtFechaEmision.setEditable(false);
    panelFechas.add(txtFechaEmision, new AbsoluteConstraints(108, 27, 108, -1));

    btnFechaEmision.setText("...");
    btnFechaEmision.addActionListener(this);
    panelFechas.add(btnFechaEmision, new AbsoluteConstraints(216, 27, -1, -1));

    panelDatos.add(panelFechas, new AbsoluteConstraints(18, 54, 279, 63));

    btnVerDatos.setText("ver datos");
    btnVerDatos.addActionListener(this);
    panelDatos.add(btnVerDatos, new AbsoluteConstraints(441, 27, -1, -1));

    panelCuerpo.setLayout(new BorderLayout());

    panelCuerpo.setBorder(BorderFactory.createTitledBorder("Cuerpo de la Carta"));
    // The body is never typed into. It changes only through the "Modificar..." rich-text dialog in
    // editarCuerpo.
    txtCuerpo.setEditable(false);
    scrollCuerpo.setViewportView(txtCuerpo);

    panelCuerpo.add(scrollCuerpo, BorderLayout.CENTER);

    btnModificarCuerpo.setText("Modificar...");
    btnModificarCuerpo.addActionListener(this);
    panelBotonesCuerpo.add(btnModificarCuerpo);

    panelCuerpo.add(panelBotonesCuerpo, BorderLayout.SOUTH);

    panelDatos.add(panelCuerpo, new AbsoluteConstraints(18, 126, 702, 297));

    pestanas.addTab("Datos Principales", panelDatos);

    // A null layout is used so panelMasDatos keeps the bounds given to it below.
    panelPestanaMasDatos.setLayout(null);

    // Axis 1 is BoxLayout.Y_AXIS, so the attention, department and seller rows stack vertically.
    panelMasDatos.setLayout(new BoxLayout(panelMasDatos, 1));

    panelMasDatos.setBorder(BorderFactory.createTitledBorder("Más Datos"));
    filaAtencion.setLayout(new AbsoluteLayout());

    lblAtencion.setText("Atención (contacto)");
    filaAtencion.add(lblAtencion, new AbsoluteConstraints(18, 9, -1, -1));

    filaAtencion.add(txtAtencion, new AbsoluteConstraints(153, 9, 315, -1));

    panelMasDatos.add(filaAtencion);

    filaDepartamento.setLayout(new AbsoluteLayout());

    lblDepartamento.setText("Departamento");
    filaDepartamento.add(lblDepartamento, new AbsoluteConstraints(18, 9, -1, -1));

    filaDepartamento.add(txtDepartamento, new AbsoluteConstraints(153, 9, 315, -1));

    panelMasDatos.add(filaDepartamento);

    filaVendedor.setLayout(new AbsoluteLayout());

    lblVendedor.setText("Vendedor");
    filaVendedor.add(lblVendedor, new AbsoluteConstraints(18, 9, -1, -1));

    btnBuscarVendedor.setText("...");
    btnBuscarVendedor.addActionListener(this);
    filaVendedor.add(btnBuscarVendedor, new AbsoluteConstraints(468, 9, -1, -1));

    // The seller name is filled only by the picker, while carta.sellerId holds the chosen id.
    txtVendedor.setEditable(false);
    filaVendedor.add(txtVendedor, new AbsoluteConstraints(153, 9, 315, -1));

    panelMasDatos.add(filaVendedor);

    panelPestanaMasDatos.add(panelMasDatos);

    panelMasDatos.setBounds(99, 135, 529, 135);
    pestanas.addTab("Más Datos", panelPestanaMasDatos);

    panelPrincipal.add(pestanas, new AbsoluteConstraints(5, 5, 740, 470));

    btnEliminar.setText("Eliminar");
    btnEliminar.addActionListener(this);
    panelPrincipal.add(btnEliminar, new AbsoluteConstraints(100, 480, -1, -1));

    btnBuscar.setText("Buscar");
    btnBuscar.addActionListener(this);
    panelPrincipal.add(btnBuscar, new AbsoluteConstraints(20, 480, -1, -1));

    btnModificar.setText("Modificar");
    btnModificar.addActionListener(this);
    panelPrincipal.add(btnModificar, new AbsoluteConstraints(260, 480, -1, -1));

    btnGuardar.setText("Guardar");
    btnGuardar.addActionListener(this);
    panelPrincipal.add(btnGuardar, new AbsoluteConstraints(350, 480, -1, -1));

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    panelPrincipal.add(btnCancelar, new AbsoluteConstraints(440, 480, -1, -1));

    btnAnular.setText("Anular");
    btnAnular.addActionListener(this);
    panelPrincipal.add(btnAnular, new AbsoluteConstraints(180, 480, -1, -1));

    btnPreview.setText("Preview");
    btnPreview.addActionListener(this);
    panelPrincipal.add(btnPreview, new AbsoluteConstraints(530, 480, -1, -1));

    btnImprimir.setText("Imprimir");
    btnImprimir.addActionListener(this);
    panelPrincipal.add(btnImprimir, new AbsoluteConstraints(610, 480, -1, -1));

    btnMenu.setText("...");
    btnMenu.addMouseListener(this);
    panelPrincipal.add(btnMenu, new AbsoluteConstraints(690, 480, -1, -1));

    getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 750, 510));

    pack();
  }

  /**
   * Each branch compares the event source by identity. A new control needs both addActionListener
   * and a branch here.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == menuVerDireccion) {
      verDireccion(e);
    }
    else if (e.getSource() == menuCorregirNumero) {
      corregirNumero(e);
    }
    else if (e.getSource() == menuEnviarEmail) {
      enviarPorEmail(e);
    }
    else if (e.getSource() == btnFechaEmision) {
      cambiarFechaEmision(e);
    }
    else if (e.getSource() == btnVerDatos) {
      verDatos(e);
    }
    else if (e.getSource() == btnModificarCuerpo) {
      editarCuerpo(e);
    }
    else if (e.getSource() == btnBuscarVendedor) {
      buscarVendedor(e);
    }
    else if (e.getSource() == btnEliminar) {
      eliminar(e);
    }
    else if (e.getSource() == btnBuscar) {
      buscar(e);
    }
    else if (e.getSource() == btnModificar) {
      habilitarEdicion(e);
    }
    else if (e.getSource() == btnGuardar) {
      guardar(e);
    }
    else if (e.getSource() == btnCancelar) {
      cancelar(e);
    }
    else if (e.getSource() == btnAnular) {
      anular(e);
    }
    else if (e.getSource() == btnPreview) {
      previsualizar(e);
    }
    else if (e.getSource() == btnImprimir) {
      imprimir(e);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {

  }

  @Override
  public void mouseEntered(MouseEvent e) {

  }

  @Override
  public void mouseExited(MouseEvent e) {

  }

  /**
   * The popup opens on press; the other mouse callbacks do nothing.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    if (e.getSource() == btnMenu) {
      mostrarMenu(e);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {

  }

  /**
   * Each item's paragraph is copied into a raw Vector for the rich-text dialog, and a null result
   * means cancel, leaving carta untouched. Otherwise carta.items is rebuilt with one
   * CoverLetterItem per returned paragraph, in order. The change lives only in memory until
   * guardar saves it.
   */
  private void editarCuerpo(ActionEvent e) {
    Vector p = new Vector();
    for (facturacion.ent.CoverLetterItem cli : (Vector<facturacion.ent.CoverLetterItem>) (Vector) carta.items) {
      p.add(cli.paragraph);
    }
    VObtTextoRico vtr = new VObtTextoRico(this, true, p);
    if (vtr.get() == null) {
      return;
    }
    // Items are replaced before the preview is redrawn, so if setRichText fails the new paragraphs
    // are still kept in carta.
    carta.items.clear();
    for (reutil.TextoRico pr : (Vector<reutil.TextoRico>) (Vector) vtr.get()) {
      facturacion.ent.CoverLetterItem cli = new facturacion.ent.CoverLetterItem();
      cli.paragraph = pr;
      carta.items.add(cli);
    }
    //actualizar preview editor
    try {
      UtilI.setRichText(txtCuerpo, vtr.get());
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return;
    }
    actualizarEstado();
  }

  /**
   * Exports the letter as carta_presentacion_<numero>.pdf in the work directory, opens it in a PDF
   * viewer, then starts an e-mail to the contact's address with a fixed subject and an empty body.
   * An export error stops before the viewer or the e-mail.
   */
  private void enviarPorEmail(ActionEvent e) {
    PreviewPager previewPager = new PreviewPager(this, null);
    previewPager.setLetter(carta);
    try {
      previewPager.exportPdf(Util.getWorkDir() +
                                    File.separator +
                                    "carta_presentacion_" +
                                    carta.numero +
                                    ".pdf");
    }
    catch (Exception er) {
      UtilI.showError(this, er);
      return;
    }
    //se quitan los separadores repetidos de la ruta
    String nombreDocumento =
        new File(Util.getWorkDir() + File.separator +
                       "carta_presentacion_" + carta.numero + ".pdf").
        getAbsolutePath().replace(File.separatorChar, '>').
        replace(">>", ">").
        replace('>', File.separatorChar);
    // Example path: /work//carta_presentacion_12.pdf becomes >work>>carta_presentacion_12.pdf,
    // then >work>carta_presentacion_12.pdf, then /work/carta_presentacion_12.pdf. It is passed to
    // the viewer wrapped in double quotes.
    reutil.PdfViewer pdfV = new reutil.PdfViewer(
        this,
        false,
        "\"" + nombreDocumento + "\"");
    UtilI.composeEmail(carta.contacto.email,
                     "Carta de Presentación",
                     "");
    actualizarEstado();
  }

  private void verDireccion(ActionEvent e) {

  }

  private void verDatos(ActionEvent e) {
    new ClientDialog(this, false, carta.idCliente, false);
  }

  /**
   * Cancelling the prompt returns null and does nothing. The text must pass esInt(numero, 1)
   * before parsing and then be confirmed. The server call uses the old carta.numero as key, and
   * the field and carta.numero change only after it succeeds, so a failure keeps showing the old
   * number.
   */
  private void corregirNumero(ActionEvent e) {
    String numero = JOptionPane.showInputDialog(this,
                                                "Nuevo número para la carta:");
    if (numero == null) {
      return;
    }
    if (! (reutil.Validador.esInt(numero, 1))) {
      UtilI.showWarning(this,
               "Ingrese un _número_ para la carta");
      return;
    }
    int nuevo_numero = Integer.parseInt(numero);
    if (! (UtilI.confirm(this,
                                "Está seguro de modificar el número de la carta a " +
                                nuevo_numero + "?"))) {
      return;
    }

    try {
      facturacion.app.AppContext.DataAccess.cambiarNumeroCarta(facturacion.app.AppContext.Session, nuevo_numero, carta.numero);
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return;
    }
    txtNumero.setText("" + nuevo_numero);
    carta.numero = nuevo_numero;

  }

  /**
   * Shows the popup at the press coordinates relative to btnMenu.
   */
  private void mostrarMenu(MouseEvent e) {
    menuContextual.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Only carta in memory and the text field change; guardar is what sends the new seller to
   * saveCoverLetter.
   */
  private void buscarVendedor(ActionEvent e) {
    SellerSelectionDialog p = new SellerSelectionDialog(this, true);
    if (p.getSelected() == null) {
      return;
    }
    facturacion.ent.Seller vend = (facturacion.ent.Seller) p.getSelected();
    carta.sellerId = vend.datos.id; //buscar id de vendor
    txtVendedor.setText(vend.datos.name);
  }

  /**
   * Preview, print and e-mail each build a new PreviewPager from the current carta.
   */
  private void previsualizar(ActionEvent e) {
    PreviewPager pp = new PreviewPager(this, null);
    pp.setLetter(carta);
    pp.showPreview(true);
  }

  /**
   * After the server annuls the letter, it is fetched again so the view and controls reflect its
   * new state. If that reload fails, the dialog drops to search mode while carta still holds the
   * old data.
   */
  private void anular(ActionEvent e) {
    if (! (UtilI.confirm(this, "Está seguro de ANULAR esta carta?"))) {
      return;
    }
    try {
      facturacion.app.AppContext.DataAccess.anularCarta(facturacion.app.AppContext.Session, carta.numero);
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return;
    }
    if (! (cargarCarta(carta.numero))) {
      UtilI.showError(this,
                    "La carta se anuló, pero no se pudo volver a recuperar.");
      modo = BUSCAR;
      actualizarEstado();
      return;
    }
    modo = CONSULTAR;
    actualizarEstado();
  }

  /**
   * Rebuilds the body pane from carta.items' paragraphs. Errors are shown but not thrown, so
   * callers carry on.
   */
  private void refrescarCuerpo() {
    Vector p = new Vector();
    for (facturacion.ent.CoverLetterItem cli : (Vector<facturacion.ent.CoverLetterItem>) (Vector) carta.items) {
      p.add(cli.paragraph);
    }
    try {
      UtilI.setRichText(txtCuerpo, p);
    }
    catch (Exception err) {
      UtilI.showError(this, err);
    }
  }

  /**
   * Returns false after showing a message when the fetch fails, the letter does not exist, the
   * seller permission lookup fails or access is refused. In every false case carta and
   * tienePermisoTotal are left as they were. Access needs 830 or 834 alone, or 840 or 844 together
   * with the seller match.
   */
  private boolean cargarCarta(int numero) {
    facturacion.ent.CartaPresentacion c2;
    try {
      c2 = facturacion.app.AppContext.DataAccess.getCoverLetter(
          facturacion.app.AppContext.Session,
          numero);
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return false;
    }
    if (c2 == null) {
      UtilI.showError(this,
                    "No existe carta de presentación número " + numero);
      return false;
    }
    boolean tienePermisoTotal2 = false;
    // The idEmpleado > 0 test keeps sessions without an employee from matching letters whose
    // sellerId is 0. Example: idEmpleado 7 and sellerId 7 trigger the lookup; sellerId 9 leaves
    // tienePermisoTotal2 false.
    if ( (facturacion.app.AppContext.Session.idEmpleado > 0) &&
        (facturacion.app.AppContext.Session.idEmpleado == c2.sellerId)) {
      try {
        tienePermisoTotal2 = facturacion.app.AppContext.CatalogService.tienePermisoVendedor(
            facturacion.app.AppContext.Session,
            c2.sellerId);
      }
      catch (Exception err) {
        UtilI.showError(this, err);
        return false;
      }
    }
    if (!
        (reutil.Permiso.ok(830) ||
         reutil.Permiso.ok(834) ||
         (tienePermisoTotal2 && (reutil.Permiso.ok(840) ||
                           reutil.Permiso.ok(844))
         ))) {
      UtilI.showError(this,
                    "No tiene permiso para consultar esta carta de presentación");
      return false;
    }
    // Assigned only after every check has passed.
    carta = c2;
    tienePermisoTotal = tienePermisoTotal2;
    recargarVista();
    return true;
  }

  /**
   * Calls UtilI.clearFields on the whole dialog while cargando is true, then redraws the body from
   * carta.
   */
  private void refrescarBoton() {
    cargando = true;
    UtilI.clearFields(this, true);
    cargando = false;
    refrescarCuerpo();
  }

  /**
   * A carta.numero of 0 is treated as no data, and the view stays in its reset state.
   */
  private void recargarVista() {
    refrescarBoton();
    if (carta.numero == 0) { //no refrescar si no hay data
      return;
    }
    txtNumero.setText("" + carta.numero);
    txtFechaEmision.setText("" + carta.fechaEmision);
    // For an annulled letter only the number, the date and the NULA marker in the client field are
    // filled.
    if (carta.estado == 1) { //Anulada
      txtCliente.setText("***  N U L A  ***");
      //no tiene nada mas
      return;
    }
    try {
      String cliente = facturacion.app.AppContext.DataAccess.getClientName(
          facturacion.app.AppContext.Session,
          carta.idCliente);
      txtCliente.setText("" + cliente);

    }
    catch (Exception err) {
      // A lookup error returns early, leaving seller, contact and body unfilled.
      UtilI.showError(this, err);
      return;
    }
    //Si hay vendedor
    if (carta.sellerId != 0) {
      try {
        String nombre = facturacion.app.AppContext.DataAccess.getSellerName(facturacion.app.AppContext.Session, carta.sellerId);
        txtVendedor.setText(nombre);
      }
      catch (Exception err) {
        UtilI.showError(this, err);
        return;
      }
    }
    txtAtencion.setText(carta.contacto.atencion);
    txtDepartamento.setText(carta.contacto.departamento);
    refrescarCuerpo();
  }


  /**
   * Letters with estado 0 go through eliminarCarta, and all others through eliminarCartaNula. On
   * error nothing changes. On success the dialog resets to an empty letter in search mode.
   */
  private void eliminar(ActionEvent e) {
    if (! (UtilI.confirm(this, "Está seguro de ELIMINAR esta carta de presentación?"))) {
      return;
    }
    try {
      if (carta.estado == 0) {
        facturacion.app.AppContext.DataAccess.eliminarCarta(facturacion.app.AppContext.Session, carta.numero);
      }
      else {
        facturacion.app.AppContext.DataAccess.eliminarCartaNula(facturacion.app.AppContext.Session, carta.numero);
      }
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return;
    }
    // An empty letter rather than null keeps recargarVista and actualizarEstado able to read carta
    // fields.
    carta = new facturacion.ent.CartaPresentacion();
    recargarVista();
    modo = BUSCAR;
    actualizarEstado();
  }

  /**
   * The picker opens on the current date, and null means cancel. Only carta in memory changes
   * until guardar.
   */
  private void cambiarFechaEmision(ActionEvent e) {
    reutil.VObtFecha dpd = new reutil.VObtFecha(this, true, carta.fechaEmision);
    if (dpd.get() == null) {
      return;
    }
    carta.fechaEmision = dpd.get();
    txtFechaEmision.setText("" + carta.fechaEmision);
  }

  /**
   * Attention and department are copied from their text fields here because, unlike date, seller
   * and body, they are not written into carta as they are edited. On a save error the dialog stays
   * in edit mode, so the user can retry or cancel.
   */
  private void guardar(ActionEvent e) {
    UtilI.commitEdits(this);
    carta.contacto.atencion = txtAtencion.getText();
    carta.contacto.departamento = txtDepartamento.getText();
    try {
      facturacion.app.AppContext.DataAccess.saveCoverLetter(facturacion.app.AppContext.Session, carta);
    }
    catch (Exception err) {
      UtilI.showError(this, err);
      return;
    }
    modo = CONSULTAR;
    actualizarEstado();
  }

  /**
   * Discards in-memory edits by fetching the letter again by number. If the reload fails, the
   * dialog stays in edit mode with the edited data.
   */
  private void cancelar(ActionEvent e) {
    //Recargar el documento, para no volar
    if (! (cargarCarta(carta.numero))) {
      return;
    }
    modo = CONSULTAR;
    actualizarEstado();
  }

  /**
   * Only switches mode; editing works on the already loaded carta.
   */
  private void habilitarEdicion(ActionEvent e) {
    modo = APENDIZAR;
    actualizarEstado();
  }

  private void imprimir(ActionEvent e) {
    PreviewPager p = new PreviewPager(this, null);
    p.setLetter(carta);
    p.printDocument();
  }

  /**
   * The number must pass esInt(numero, 1). A failed load keeps the previous letter and mode, since
   * cargarCarta changes nothing on failure.
   */
  private void buscar(ActionEvent e) {
    if (UtilI.versionEvaluacion) {
      //Versión de evaluación no permite revisar documentos
      UtilI.showWarning(this,
                   "En versión de evaluación no puede revisar carta de presentación");
      return;
    }
    String numero = JOptionPane.showInputDialog(this,
                                                "Ingrese el número de carta de presentación:");
    if (numero == null) {
      return;
    }
    if (! (reutil.Validador.esInt(numero, 1))) {
      UtilI.showError(this,
                        "Ingrese un número correcto.");
      return;
    }
    int num = Integer.parseInt(numero);
    if (! (cargarCarta(num))) {
      return;
    }
    modo = CONSULTAR;
    actualizarEstado();
  }

}
