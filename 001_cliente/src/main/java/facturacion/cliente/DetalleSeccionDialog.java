/*
 * Edits the title of a document's detail section and whether the section has its own subtotal,
 * using a text field and a Sí/No radio pair. When the constructor gets an existing QuoteGroup, it
 * copies that group's title and ownSubtotal flag into the controls. Aceptar, or Enter in the title
 * field, writes the values back into that same object, or into a new QuoteGroup when none was
 * passed. Cancelar and closing the window set the result to null, so getResult yields either the
 * edited section or null.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.QuoteGroup;
import reutil.UtilI;

/**
 * Este diálogo permite editar datos básicos que identifican una sección de
 * detalle de un documento. Estos datos son :
 * - Título descriptivo de la sección (opcional)
 * - Si muestra o no el subtotal de la sección
 */
public class DetalleSeccionDialog extends JDialog implements ActionListener,
   ItemListener, WindowListener
{
   private int numero = 1;
   /**
    * Section the dialog edits and the value getResult returns. It is the caller's object when one
    * was passed, and it becomes null on cancel or close even if it was not null at the start.
    */
   private QuoteGroup seccion = null;

   /**
    * Constructor de la clase
    * @param parent Ventana padre para este diálogo
    * @param modal Indica si es diálogo modal o no
    * @param item Sección de salida para el diálogo, si la sección ya existe
    * @param numero Numero de la sección
    */
   public DetalleSeccionDialog(JDialog parent, boolean modal,
                               QuoteGroup item, int numero)
   {
      super(parent, modal);
      // Must run first, because every control field is null until initComponents creates it and
      // the lines below write into tituloField and the radios.
      initComponents();

      seccion = item;
      this.numero = numero;
      if (seccion != null) {
         tituloField.setText(item.title);
         // Only the value 1 selects Sí. Any other value leaves No selected; for example, an
         // ownSubtotal of 2 shows as No.
         if (seccion.ownSubtotal == 1)
            siRadio.setSelected(true);
         else
            noRadio.setSelected(true);
      }
      tituloField.requestFocus();
      UtilI.showWindow(this);
   }

// =============================================================================
// Construido con Absolute Layout
// =============================================================================

   private void initComponents()
   {
      buttonGroup = new ButtonGroup();
      mainPanel = new JPanel();
      subtotalLabel = new JLabel();
      aceptarButton = new JButton();
      tituloLabel = new JLabel();
      cancelarButton = new JButton();
      siRadio = new JRadioButton();
      tituloField = new JTextField();
      noRadio = new JRadioButton();

      getContentPane().setLayout(new AbsoluteLayout());

      // Disposing on close still lets windowClosing run first, and that handler is where the
      // result is cleared.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle("Sección de Detalles");
      addWindowListener(this);
      mainPanel.setLayout(new AbsoluteLayout());

      mainPanel.setPreferredSize(new Dimension(180, 200));
      subtotalLabel.setText("La sección tiene su propio subtotal ?");
      subtotalLabel.setVerticalAlignment(SwingConstants.TOP);
      subtotalLabel.setVerticalTextPosition(SwingConstants.TOP);
      mainPanel.add(subtotalLabel,
                    new AbsoluteConstraints(18, 72, -1, -1));

      aceptarButton.setText("Aceptar");
      aceptarButton.addActionListener(this);
      mainPanel.add(aceptarButton,
                    new AbsoluteConstraints(144, 153, -1, -1));

      tituloLabel.setText("Título :");
      mainPanel.add(tituloLabel, new AbsoluteConstraints(18, 18, -1, -1));

      cancelarButton.setText("Cancelar");
      cancelarButton.addActionListener(this);
      mainPanel.add(cancelarButton,
                    new AbsoluteConstraints(225, 153, -1, -1));

      // Both radios share buttonGroup, so exactly one is selected. No is preselected below, so a
      // new section defaults to having no own subtotal.
      buttonGroup.add(siRadio);
      siRadio.setText("SÍ");
      siRadio.addItemListener(this);
      mainPanel.add(siRadio,
                    new AbsoluteConstraints(126, 99, -1, -1));

      // Listening on the field makes Enter in the title act as Aceptar, through onTituloEnter.
      tituloField.addActionListener(this);
      mainPanel.add(tituloField,
                    new AbsoluteConstraints(18, 36, 279, -1));

      buttonGroup.add(noRadio);
      noRadio.setSelected(true);
      noRadio.setText("NO");
      noRadio.addItemListener(this);
      mainPanel.add(noRadio, new AbsoluteConstraints(171, 99, -1, -1));

      getContentPane().add(mainPanel,
                           new AbsoluteConstraints(0, 0, 315, 189));

      pack();
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == aceptarButton)
         onAccept(e);
      else if (e.getSource() == cancelarButton)
         onCancel(e);
      else if (e.getSource() == tituloField)
         onTituloEnter(e);
   }

   public void itemStateChanged(ItemEvent e)
   {
      if (e.getSource() == siRadio)
         onSiSelected(e);
      else if (e.getSource() == noRadio)
         onNoSelected(e);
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
         onClose(e);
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

   private void onNoSelected(ItemEvent e)
   {
      // ItemEvents also arrive for the button being deselected; the isSelected check limits the
      // focus move to the newly selected button, which returns the cursor to the title after a
      // choice.
      if (noRadio.isSelected())
         tituloField.requestFocus();
   }

   private void onSiSelected(ItemEvent e)
   {
      if (siRadio.isSelected())
         tituloField.requestFocus();
   }

   private void onTituloEnter(ActionEvent e)
   {
      // Passing null works because onAccept never reads its event.
      onAccept((ActionEvent)null);
   }

   private void onAccept(ActionEvent e)
   {
      // Runs before the title is read, so pending edits in the dialog are committed first.
      UtilI.commitEdits(this);
      if (seccion == null)
         seccion = new QuoteGroup();
      // Writes into the passed section in place, so an accepted edit changes the caller's object
      // as well as the returned one.
      seccion.title = tituloField.getText();
      // Reset to 0 first so the flag always ends as 0 or 1; for example, an earlier 2 becomes 0
      // when No is chosen.
      seccion.ownSubtotal = 0;
      if (siRadio.isSelected())
         seccion.ownSubtotal = 1;
      setVisible(false);
      dispose();
   }

   private void onCancel(ActionEvent e)
   {
      // Clearing the section makes getResult return null. The caller's object keeps its old
      // values, because only onAccept writes to it.
      seccion = null;
      setVisible(false);
      dispose();
   }

   public Object getResult()
   {
      return seccion;
   }

   private void onClose(WindowEvent e)
   {
      // Same outcome as Cancelar, so closing the window counts as a cancel.
      seccion = null;
      setVisible(false);
      dispose();
   }

   // Variables declaration - do not modify
   private JButton aceptarButton;
   private JButton cancelarButton;
   private ButtonGroup buttonGroup;
   private JLabel subtotalLabel;
   private JLabel tituloLabel;
   private JPanel mainPanel;
   private JRadioButton siRadio;
   private JRadioButton noRadio;
   private JTextField tituloField;
   // End of variables declaration
}
