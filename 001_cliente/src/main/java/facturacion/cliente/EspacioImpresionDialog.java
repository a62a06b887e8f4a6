/*
 * Asks for the printed size of an image in millimetres. The user fixes either the maximum width or
 * the maximum height, and the other side follows the image's aspect ratio. Radio buttons choose
 * which text field is editable, and the computeXFromY methods fill the other field with a
 * proportional number. On accept, confirm validates the chosen field, converts it to pixels with
 * Util.toPixels and derives the other side in pixels. When ajustar is set, it also replaces imagen
 * with a scaled copy. Callers read getAnchoFinal and getImagen afterwards; anchoFinal stays -1 if
 * the dialog was cancelled or closed.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class EspacioImpresionDialog
    extends JDialog
    implements ActionListener, ItemListener, WindowListener
{
  /**
   * Source image whose width and height give the ratio used everywhere; confirm may replace it
   * with a scaled copy.
   */
  private BufferedImage imagen;
  /**
   * Pixel size chosen in confirm, both set together; -1 means no size was accepted.
   */
  private int anchoFinal = -1, altoFinal = -1;
  /**
   * When true, confirm rescales imagen to the chosen size; when false, only the dimensions are
   * recorded.
   */
  private boolean ajustar;

  public EspacioImpresionDialog(JDialog parent, boolean modal,
      BufferedImage image, boolean adjust)
  {
    super(parent, modal);
    imagen = image;
    this.ajustar = adjust;
    // Components and listeners must exist before the window is shown, so init runs first.
    init();
    UtilI.showWindow(this);
  }

  private void init()
  {
    buildComponents();
    // Listeners are attached only after buildComponents, because the text fields are created
    // there.
    campoAncho.getDocument().addDocumentListener(new AnchoDocumentListener(this));
    campoAlto.getDocument().addDocumentListener(new AltoDocumentListener(this));
    // Height is the default driver. Selecting radioAlto fires onAltoSelected through the item
    // listener; the explicit updateEditable below sets the fields' editability either way.
    radioAlto.setSelected(true);
    updateEditable();
  }

  /**
   * Exactly one field is editable, matching the selected radio button, because both buttons share
   * buttonGroup1.
   */
  private void updateEditable()
  {
    campoAncho.setEditable(radioAncho.isSelected());
    campoAlto.setEditable(radioAlto.isSelected());
  }

  /**
   * Fills campoAncho from the typed height, keeping the image's pixel ratio. Example: an 800x600
   * image and a height of 45 give 800*45/600 = 60. Integer division truncates, so a height of 46
   * gives 61.
   */
  final void computeAnchoFromAlto()
  {
    // Does nothing while campoAlto is read-only, so only the field chosen by the radio buttons
    // drives the other.
    if (!campoAlto.isEditable())
      return;
    String texto;
    try
    {
      texto = campoAlto.getDocument().getText(0,
          campoAlto.getDocument().getLength());
    }
    catch (Exception ex)
    {
      // If the document text cannot be read, the width is left as it is.
      return;
    }
    // Non-numbers and values outside 1 to 30000 clear the width instead of leaving a stale number;
    // confirm applies the tighter 1 to 300 limit.
    if (!Validador.esInt(texto, 1, 30000))
    {
      campoAncho.setText("");
      return;
    }
    int alto = Integer.parseInt(texto);
    int ancho = imagen.getWidth() * alto / imagen.getHeight();
    campoAncho.setText("" + ancho);
  }

  /**
   * Mirror of computeAnchoFromAlto, giving height = image height * width / image width. A 600x800
   * image and a width of 30 give 800*30/600 = 40.
   */
  final void computeAltoFromAncho()
  {
    // Acts only while campoAncho is the editable field.
    if (!campoAncho.isEditable())
      return;
    String texto;
    try
    {
      texto = campoAncho.getDocument().getText(0,
          campoAncho.getDocument().getLength());
    }
    catch (Exception ex)
    {
      return;
    }
    // An invalid width clears the height.
    if (!Validador.esInt(texto, 1, 30000))
    {
      campoAlto.setText("");
      return;
    }
    int ancho = Integer.parseInt(texto);
    int alto = imagen.getHeight() * ancho / imagen.getWidth();
    campoAlto.setText("" + alto);
  }

  //Component initialization
  private void buildComponents()
  {
    buttonGroup1 = new ButtonGroup();
    panelPrincipal = new JPanel();
    campoAncho = new JTextField();
    campoAlto = new JTextField();
    jPanel2 = new JPanel();
    btnAceptar = new JButton();
    btnCancelar = new JButton();
    lblMmAncho = new JLabel();
    lblMmAlto = new JLabel();
    lblInstruccion = new JLabel();
    lblExplicacion = new JLabel();
    radioAncho = new JRadioButton();
    radioAlto = new JRadioButton();

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Espacio en Impresión");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    panelPrincipal.setLayout(new AbsoluteLayout());
    // Enter in either field fires an ActionEvent that ends in confirm, the same as the Aceptar
    // button.
    campoAncho.addActionListener(this);
    panelPrincipal.add(campoAncho, new AbsoluteConstraints(162, 72, 54, -1));

    campoAlto.addActionListener(this);
    panelPrincipal.add(campoAlto, new AbsoluteConstraints(162, 99, 54, -1));

    jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel2.add(btnAceptar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel2.add(btnCancelar);

    panelPrincipal.add(jPanel2, new AbsoluteConstraints(0, 153, 270, 36));

    lblMmAncho.setText("(mm)");
    panelPrincipal.add(lblMmAncho, new AbsoluteConstraints(216, 72, -1, -1));

    lblMmAlto.setText("(mm)");
    panelPrincipal.add(lblMmAlto, new AbsoluteConstraints(216, 99, -1, -1));

    lblInstruccion.setText(
        "Indique espacio en el cual debe caber la imagen");
    panelPrincipal.add(lblInstruccion, new AbsoluteConstraints(18, 18, -1, -1));

    lblExplicacion.setText(
        "<html>impresa. Ya sea ancho, o alto. En <b>milímetros</b>.</html>");
    panelPrincipal.add(lblExplicacion,
          new AbsoluteConstraints(18, 36, -1, -1));

    // Sharing buttonGroup1 means selecting one button deselects the other, which fires item events
    // for both.
    buttonGroup1.add(radioAncho);
    radioAncho.setText("Ancho máximo");
    radioAncho.addItemListener(this);
    panelPrincipal.add(radioAncho, new AbsoluteConstraints(45, 72, -1, -1));

    buttonGroup1.add(radioAlto);
    radioAlto.setText("Alto máximo");
    radioAlto.addItemListener(this);
    panelPrincipal.add(radioAlto, new AbsoluteConstraints(45, 99, -1, -1));

    getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 306, 198));

    pack();
  }

  /**
   * Dispatches by event source: both fields and Aceptar end in confirm, while Cancelar only
   * closes.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == campoAncho)
      onCampoAnchoAction(e);
    else if (e.getSource() == campoAlto)
      onCampoAltoAction(e);
    else if (e.getSource() == btnAceptar)
      onAceptarAction(e);
    else if (e.getSource() == btnCancelar)
      onCancelarAction(e);
  }

  /**
   * Item events arrive for both the deselected and the selected button; each handler acts only if
   * its button is now selected.
   */
  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == radioAncho)
      onAnchoSelected(e);
    else if (e.getSource() == radioAlto)
      onAltoSelected(e);
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == this)
      closeDialog(e);
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

  /**
   * Makes the width field the editable one and focuses it so the user can type at once.
   */
  private void onAnchoSelected(ItemEvent e)
  {
    if (radioAncho.isSelected())
    {
      updateEditable();
      campoAncho.requestFocus();
    }
  }

  private void onAltoSelected(ItemEvent e)
  {
    if (radioAlto.isSelected())
    {
      updateEditable();
      campoAlto.requestFocus();
    }
  }

  private void onCampoAltoAction(ActionEvent e)
  {
    confirm();
  }

  private void onAceptarAction(ActionEvent e)
  {
    confirm();
  }

  /**
   * Cancelling leaves anchoFinal at -1 and imagen unchanged.
   */
  private void onCancelarAction(ActionEvent e)
  {
    setVisible(false);
    dispose();
  }

  /**
   * The selected radio button decides which field is read; the other field's text is ignored, and
   * the missing side is recomputed in pixels from the image ratio.
   */
  private void confirm()
  {
    // Called before the field texts are read.
    UtilI.commitEdits(this);
    int ancho;
    int alto;
    if (radioAncho.isSelected())
    {
      // Only 1 to 300 mm is accepted here. On failure, a warning is shown, focus returns to the
      // field and the dialog stays open.
      if (!Validador.esInt(campoAncho.getText(), 1, 300))
      {
        UtilI.showWarning(this,
            "Favor indique ancho correcto, en mm");
        campoAncho.requestFocus();
        return;
      }
      // Millimetres become pixels first, and the height is derived from the pixel width, so both
      // final values are pixels. Example: if toPixels returns 400 for an 800x600 image, alto =
      // 600*400/800 = 300.
      ancho = Util.toPixels(Integer.parseInt(campoAncho.getText()));
      alto = imagen.getHeight() * ancho / imagen.getWidth();
    }
    else
    {
      if (!Validador.esInt(campoAlto.getText(), 1, 300))
      {
        UtilI.showWarning(this,
            "Favor indique alto correcto, en mm");
        campoAlto.requestFocus();
        return;
      }
      alto = Util.toPixels(Integer.parseInt(campoAlto.getText()));
      ancho = imagen.getWidth() * alto / imagen.getHeight();
    }
    // Scaling happens before the sizes are stored, so getImagen returns a scaled copy only when
    // ajustar is true.
    if (ajustar)
      imagen = Util.getImagenEscalada(imagen, ancho, alto);
    anchoFinal = ancho;
    altoFinal = alto;
    setVisible(false);
    dispose();
  }

  /**
   * Accepted width in pixels, or -1 if the dialog was not accepted.
   */
  public int getAnchoFinal()
  {
    return anchoFinal;
  }

  /**
   * After an accepted dialog with ajustar set, this is the scaled image; otherwise it is the image
   * passed to the constructor.
   */
  public BufferedImage getImagen()
  {
    return imagen;
  }

  /** Closes the dilog */
  private void closeDialog(WindowEvent e)
  {
    setVisible(false);
    dispose();
  }

  private void onCampoAnchoAction(ActionEvent e)
  {
    confirm();
  }

  private ButtonGroup buttonGroup1;
  private JPanel panelPrincipal;
  private JTextField campoAncho;
  private JTextField campoAlto;
  private JPanel jPanel2;
  private JButton btnAceptar;
  private JButton btnCancelar;
  private JLabel lblMmAncho;
  private JLabel lblMmAlto;
  private JLabel lblInstruccion;
  private JLabel lblExplicacion;
  private JRadioButton radioAncho;
  private JRadioButton radioAlto;

}
