/*
 * Shows a dialog that edits a document-level discount or surcharge line held as the copy returned
 * by line.copy(). Percent lines also let the user choose the base the percent applies to, stored
 * in applyBase. The constructor fills the form and chooses percent or amount mode from whether
 * percent is nonzero. It then sets editability in updateEnabledState, moves focus to the active
 * value field and shows the window. actionPerformed routes buttons and Enter presses, and save
 * validates, writes description, value and applyBase into the copy and exposes it through
 * getResult. Cancel or closing the window leaves the result null.
 */
package facturacion.cliente;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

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
import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Detalle de descuentos o recargos por documento.
 */
public class DocumentDiscountDialog extends JDialog implements ActionListener
{  private int mode;
   /**
    * Working copy from line.copy(). save writes into this object and returns it as the result,
    * rather than modifying the constructor argument.
    */
   private DocumentLine line;
   /**
    * Remains null until save succeeds, so null from getResult means cancel, window close or
    * read-only viewing.
    */
   private DocumentLine result;

   /**
    * Crea una nueva instancia
    * @param parent Window padre.
    * @param modal A true si la ventana es modal.
    * @param line DocumentLine a editar.
    * @param mode Modo de la ventana (2: solo lectura, 3: edición de valores)
    */
   public DocumentDiscountDialog(JDialog parent, boolean modal, DocumentLine line, int mode)
   {  super(parent, modal);

      this.line = line.copy();
      this.mode = mode;

      this.initComponents();

      // Only lineType 2 gets the discount title; every other value gets the surcharge title.
      if(this.line.lineType == 2)
         this.setTitle("Detalle del Descuento en el Documento");
      else this.setTitle("Detalle del Recargo en el Documento");

      // Display only, because both tax radios are disabled in initComponents. Code 0 selects NETO
      // and any other code selects EXENTO.
      if(this.line.taxType.code == 0)
         this.netRadio.setSelected(true);
      else this.exemptRadio.setSelected(true);

      this.descriptionField.setText(this.line.description);

      // A nonzero percent selects percent mode, and save branches on the same test. Example:
      // percent 10 shows the percent card with the base radios, while percent 0 and unitPrice 250
      // shows the amount card.
      if(this.line.percent.compareTo(BigDecimal.ZERO) != 0)
      {  this.percentField.setText(Util.formatPlain(Util.round(this.line.percent, 2)));
         ((CardLayout)this.cardPanel.getLayout()).show(
            this.cardPanel, "cardEnPorc");
         priceField.setEditable(false);
         // applyBase 0 selects the original-amount radio and any other value selects the
         // already-applied radio. In amount mode neither radio is selected here.
         if(this.line.applyBase == 0)
            this.originalRadio.setSelected(true);
         else
            this.alreadyAppliedRadio.setSelected(true);         
      }
      else
      {  this.priceField.setText(Util.formatPlain(Util.round(this.line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
         ((CardLayout)this.cardPanel.getLayout()).show(
            this.cardPanel, "cardEnPesos");
         this.percentField.setEditable(false);
      }

      // Recomputes editability from mode and overrides the per-card flags set above.
      this.updateEnabledState();

      // No focus request in read-only mode (2). Otherwise the field of the shown card takes focus
      // with its text selected, so typing replaces the value.
      if(mode != 2){
         if(this.line.percent.compareTo(BigDecimal.ZERO) != 0){
            this.percentField.requestFocus();
            this.percentField.selectAll();
         } else {
            this.priceField.requestFocus();
            this.priceField.selectAll();
         }
      }

      // Must remain the final constructor step, because all fields are filled before the window
      // appears.
      UtilI.showWindow(this);
   }

   /**
    * Actualiza los estados habilitado/deshabilitado del formulario
    * según el modo con el cual fue invocado.
    */
   private void updateEnabledState()
   {  this.descriptionField.setEditable(mode != 2);

      this.priceField.setEditable(mode == 3 &&
         line.percent.compareTo(BigDecimal.ZERO) == 0);
      this.percentField.setEditable(mode == 3 &&
         line.percent.compareTo(BigDecimal.ZERO) != 0);

      this.acceptButton.setEnabled(mode != 2);
      this.defaultDescButton.setEnabled(mode != 2);
      // Cancel is disabled too in read-only mode. The frame's close button still disposes the
      // window through DISPOSE_ON_CLOSE.
      this.cancelButton.setEnabled(mode != 2);

      //estos controles solo se usan si el % es distinto de 0
      this.originalRadio.setEnabled(mode == 3 &&
         line.percent.compareTo(BigDecimal.ZERO) != 0);
      this.alreadyAppliedRadio.setEnabled(mode == 3 &&
         line.percent.compareTo(BigDecimal.ZERO) != 0);
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {  taxGroup = new ButtonGroup();
      applyGroup = new ButtonGroup();
      formPanel = new JPanel();
      acceptButton = new JButton();
      cancelButton = new JButton();
      defaultDescButton = new JButton();
      descriptionLabel = new JLabel();
      descriptionField = new JTextField();
      affectLabel = new JLabel();
      netRadio = new JRadioButton();
      exemptRadio = new JRadioButton();
      // The note and the base radios sit outside the card panel, so they stay visible in amount
      // mode.
      noteLabel = new JLabel();
      originalRadio = new JRadioButton();
      alreadyAppliedRadio = new JRadioButton();
      cardPanel = new JPanel();
      percentPanel = new JPanel();
      percentLabel = new JLabel();
      percentField = new JTextField();
      percentValueLabel = new JLabel();
      pesosPanel = new JPanel();
      priceField = new JTextField();
      pesosLabel = new JLabel();
      dollarLabel = new JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Detalle del ...");
      getContentPane().setLayout(new AbsoluteLayout());

      formPanel.setLayout(new AbsoluteLayout());

      acceptButton.setText("Aceptar");
      acceptButton.addActionListener(this);
      formPanel.add(acceptButton, new AbsoluteConstraints(279, 234, -1, -1));

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      formPanel.add(cancelButton, new AbsoluteConstraints(360, 234, -1, -1));

      defaultDescButton.setText("Usar por defecto");
      defaultDescButton.addActionListener(this);
      formPanel.add(defaultDescButton, new AbsoluteConstraints(20, 60, -1, -1));

      descriptionLabel.setText("Descripción");
      formPanel.add(descriptionLabel, new AbsoluteConstraints(18, 18, -1, -1));

      descriptionField.addActionListener(this);
      formPanel.add(descriptionField, new AbsoluteConstraints(18, 36, 252, -1));

      affectLabel.setText("Afectando el monto :");
      formPanel.add(affectLabel, new AbsoluteConstraints(20, 90, -1, -1));

      taxGroup.add(netRadio);
      netRadio.setText("NETO");
      // Both tax radios remain disabled, so the tax type is shown but never edited.
      netRadio.setEnabled(false);
      formPanel.add(netRadio, new AbsoluteConstraints(180, 90, -1, -1));

      taxGroup.add(exemptRadio);
      exemptRadio.setText("EXENTO");
      exemptRadio.setEnabled(false);
      formPanel.add(exemptRadio, new AbsoluteConstraints(180, 117, -1, -1));

      noteLabel.setText("Si hay más descuentos o recargos, este % se aplica sobre el monto:");
      formPanel.add(noteLabel, new AbsoluteConstraints(18, 153, -1, -1));

      // applyGroup keeps the two base options mutually exclusive. It is separate from taxGroup, so
      // choosing a base leaves the tax display alone.
      applyGroup.add(originalRadio);
      originalRadio.setText("original");
      formPanel.add(originalRadio, new AbsoluteConstraints(126, 180, -1, -1));

      applyGroup.add(alreadyAppliedRadio);
      alreadyAppliedRadio.setText("ya descontado/recargado");
      formPanel.add(alreadyAppliedRadio, new AbsoluteConstraints(207, 180, -1, -1));

      // The percent and amount panels share one area. The constructor picks the visible one by the
      // names used when they are added below.
      cardPanel.setLayout(new CardLayout());

      percentPanel.setLayout(new AbsoluteLayout());

      percentLabel.setText("%");
      percentPanel.add(percentLabel, new AbsoluteConstraints(72, 27, -1, -1));

      percentField.setHorizontalAlignment(SwingConstants.RIGHT);
      percentField.addActionListener(this);
      percentPanel.add(percentField, new AbsoluteConstraints(18, 27, 50, -1));

      percentValueLabel.setText("Valor en %");
      percentPanel.add(percentValueLabel, new AbsoluteConstraints(18, 0, -1, -1));

      cardPanel.add(percentPanel, "cardEnPorc");

      pesosPanel.setLayout(new AbsoluteLayout());

      priceField.setHorizontalAlignment(SwingConstants.RIGHT);
      priceField.addActionListener(this);
      pesosPanel.add(priceField, new AbsoluteConstraints(18, 27, 70, -1));

      pesosLabel.setText("Valor en $");
      pesosPanel.add(pesosLabel, new AbsoluteConstraints(18, 9, -1, -1));

      dollarLabel.setText("$");
      pesosPanel.add(dollarLabel, new AbsoluteConstraints(9, 27, -1, -1));

      cardPanel.add(pesosPanel, "cardEnPesos");

      formPanel.add(cardPanel, new AbsoluteConstraints(279, 9, 99, 54));

      getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 450, 270));

      pack();
   }//GEN-END:initComponents

   // Variables declaration//GEN-BEGIN:variables
   private JButton acceptButton, cancelButton;

   private JButton defaultDescButton;

   private JLabel descriptionLabel, dollarLabel, affectLabel, percentLabel, noteLabel;

   private JPanel formPanel, percentPanel, pesosPanel;

   private JLabel pesosLabel, percentValueLabel;

   private JPanel cardPanel;

   private JRadioButton exemptRadio, alreadyAppliedRadio, originalRadio, netRadio;

   private JTextField descriptionField, percentField, priceField;
   private ButtonGroup taxGroup, applyGroup;
   // End of variables declaration//GEN-END:variables
   
   @Override
   public void actionPerformed(ActionEvent event)
   {  if(event.getSource() == acceptButton)
         this.onAccept(event);
      else if(event.getSource() == cancelButton)
         this.onCancel(event);
      else if(event.getSource() == defaultDescButton)
         this.onDefaultDescription(event);
      else if(event.getSource() == descriptionField)
         this.onDescriptionEnter(event);
      else if(event.getSource() == this.percentField)
         this.onPercentEnter(event);
      else if(event.getSource() == this.priceField)
         this.onPriceEnter(event);
   }
   
   /**
    * Enter in the price field saves only while the accept button is enabled, so read-only dialogs
    * ignore it.
    */
   private void onPriceEnter(ActionEvent event)
   {  if(this.acceptButton.isEnabled()) this.save();
   }

   private void onDescriptionEnter(ActionEvent event)
   {  if(this.acceptButton.isEnabled()) this.save();
   }
   
   private void onDefaultDescription(ActionEvent event)
   {  String description;
      
      try
      {  description = AppContext.CatalogService.getDefaultDescription(
            AppContext.Session, this.line.code);
      }
      catch(Exception ex){UtilI.showError(this,ex); return;}
      
      this.descriptionField.setText(description);
   }
   
   private void onCancel(ActionEvent event)
   {  this.setVisible(false); this.dispose();
   }
   
   private void onAccept(ActionEvent event)
   {  this.save();
   }
   
   private void onPercentEnter(ActionEvent event)
   {  if(this.acceptButton.isEnabled()) this.save();
   }
   
   /**
    * Checks the description first, then the value of the current mode. A failed check shows a
    * message and returns, leaving the dialog open and the result null.
    */
   private void save()
   {  UtilI.commitEdits(this);
      // Only the price field has its decimal comma turned into a point, so "7,25" is checked and
      // parsed as "7.25".
      this.priceField.setText(this.priceField.getText().replace(',','.'));
      //validar datos
      if(this.descriptionField.getText().length() == 0)
      {  UtilI.showMessage(this,
            "Debe ingresar una descripción");
         return;
      }

      // Tests the copy's percent, which is unchanged since construction, so the branch agrees with
      // the card on screen.
      if(line.percent.compareTo(BigDecimal.ZERO)!=0)
      {  if(!Validador.esPorcentaje(this.percentField.getText(),
            2, false, true))
         {  UtilI.showMessage(this,
               "Indique un correcto porcentaje, máximo 2 decimales.");
            return;
         }

         line.percent = Util.toBigDecimal(this.percentField.getText());
      }
      else
      {  if(!Validador.esBD(this.priceField.getText(),
            0L, true, DocumentTypes.maxDecimals))
         {  UtilI.showMessage(this, "Ingrese el precio unitario."
               +" Máximo "+DocumentTypes.maxDecimals+ " decimales.");
            return;
         }

         line.unitPrice = Util.toBigDecimal(this.priceField.getText());
         // Zeroing the percent keeps the line in amount mode for later code that compares percent
         // with zero.
         line.percent = BigDecimal.ZERO;
      }

      line.description = this.descriptionField.getText();
      // applyBase follows the original radio. In amount mode neither radio was selected by the
      // constructor and both are disabled, so saving sets applyBase to 1. Example: an amount line
      // with applyBase 0 comes back with applyBase 1.
      if(this.originalRadio.isSelected())
         line.applyBase = 0;
      else line.applyBase = 1;
      
      // The result is set only after all checks pass, so getResult returns either null or a fully
      // validated line.
      this.result = line;
      this.setVisible(false); this.dispose();
   }

   /**
    * Devuelve el DocumentLine editado o null si se hizo click en cancelar
    */
   public DocumentLine getResult()
   {  return this.result;
   }
}
