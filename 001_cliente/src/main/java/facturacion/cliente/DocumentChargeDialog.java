/*
 * Shows a dialog that edits the description and value of a document-level discount or surcharge
 * line, working on the DocumentLine returned by line.copy(). The constructor fills the form from
 * that copy and chooses percent or amount mode by whether its percent is nonzero. It then applies
 * the mode rules in updateEnabledState and shows the window. Buttons and Enter in the text fields
 * go through actionPerformed, and most paths end in save. save validates the input, writes it into
 * the copy and stores the copy as the result; cancel or closing the window leaves the result null.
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
 * Form para modificar recargos por documento.
 */
public class DocumentChargeDialog extends JDialog implements ActionListener
{  private int mode;
   /**
    * Object returned by line.copy(). save writes into this object, not into the constructor
    * argument, and hands it out through getResult.
    */
   private DocumentLine line;
   /**
    * Stays null until save passes validation. A null from getResult therefore means cancel, window
    * close or a read-only viewing.
    */
   private DocumentLine result=null;
   
   /**
    * Crea una nueva instancia
    * @param parent Window padre.
    * @param modal true si ventana modal.
    * @param line DocumentLine a editar.
    * @param mode Modo de uso (2: solo lectura, 3: edición de valores).
    */
   public DocumentChargeDialog(JDialog parent, boolean modal,
      DocumentLine line, int mode)
   {  super(parent, modal);

      this.line = line.copy();
      this.mode = mode;

      initComponents();

      // lineType 2 gets the discount title. Every other value gets the surcharge title, not just
      // surcharge lines.
      if(line.lineType == 2)
         this.setTitle("Detalle del Descuento en el Documento");
      else this.setTitle("Detalle del Recargo en el Documento");
            
      
      // The tax radios are disabled in initComponents, so they only display the tax type. Code 0
      // shows NETO and any other code shows EXENTO.
      if(line.taxType.code == 0)
         this.netRadio.setSelected(true);
      else this.exemptRadio.setSelected(true);

      this.descriptionField.setText(line.description);

      // A nonzero percent fixes percent mode for the dialog's whole life, because save branches on
      // the same test. Example: percent 5.5 shows the percent card, while percent 0 with unitPrice
      // 150 shows the amount card. The card names must match those registered in initComponents.
      if(line.percent.compareTo(BigDecimal.ZERO) != 0)
      {  this.percentField.setText(Util.formatPlain(Util.round(line.percent, 2)));
         ((CardLayout)this.cardPanel.getLayout()).show(
            this.cardPanel, "cardEnPorc");
         this.pesosField.setEditable(false);
      }
      else
      {  this.pesosField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
         ((CardLayout)this.cardPanel.getLayout()).show(
            this.cardPanel, "cardEnPesos");
         this.percentField.setEditable(false);
      }

      // Recomputes the editable and enabled flags from mode, overriding the per-card settings made
      // just above.
      this.updateEnabledState();

      // In read-only mode (2), no field takes focus.
      if(mode != 2){
         //si el valor en $ es 1, el foco va a ese campo
         if(this.pesosField.getText().equals("1")){
            this.pesosField.requestFocus();
            this.pesosField.selectAll();
         } else this.descriptionField.requestFocus();
      }

      // Kept as the last constructor step, because every field must be filled before the window is
      // shown.
      UtilI.showWindow(this);
   }

   /**
    * Actualiza los estados habilitado/deshabilitado del formulario
    * según el modo con el cual fue invocado.
    */
   private void updateEnabledState()
   {  this.descriptionField.setEditable(mode != 2);
      this.pesosField.setEditable(mode == 3 &&
         line.percent.compareTo(new BigDecimal("0")) == 0);
      this.percentField.setEditable(mode == 3 &&
         line.percent.compareTo(new BigDecimal("0")) != 0);
      this.saveButton.setEnabled(mode != 2);
      this.defaultDescButton.setEnabled(mode != 2);
      // In read-only mode even Cancel is disabled. The window is then closed from its frame, which
      // disposes it through DISPOSE_ON_CLOSE.
      this.cancelButton.setEnabled(mode != 2);
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {  taxGroup = new ButtonGroup();
      formPanel = new JPanel();
      saveButton = new JButton();
      cancelButton = new JButton();
      defaultDescButton = new JButton();
      descriptionLabel = new JLabel();
      descriptionField = new JTextField();
      affectLabel = new JLabel();
      netRadio = new JRadioButton();
      exemptRadio = new JRadioButton();
      cardPanel = new JPanel();
      percentPanel = new JPanel();
      percentLabel = new JLabel();
      percentField = new JTextField();
      percentValueLabel = new JLabel();
      pesosPanel = new JPanel();
      pesosField = new JTextField();
      pesosLabel = new JLabel();
      dollarLabel = new JLabel();

      setDefaultCloseOperation(
         javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Detalle del ...");
      getContentPane().setLayout(new AbsoluteLayout());

      formPanel.setLayout(new AbsoluteLayout());

      saveButton.setText("Guardar");
      saveButton.addActionListener(this);
      formPanel.add(saveButton, new AbsoluteConstraints(279, 180, -1, -1));

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      formPanel.add(cancelButton, new AbsoluteConstraints(360, 180, -1, -1));

      defaultDescButton.setText("Usar por defecto");
      defaultDescButton.addActionListener(this);
      formPanel.add(defaultDescButton,
         new AbsoluteConstraints(20, 60, -1, -1));

      descriptionLabel.setText("Descripción");
      formPanel.add(descriptionLabel, new AbsoluteConstraints(18, 18, -1, -1));

      descriptionField.addActionListener(this);
      formPanel.add(descriptionField, new AbsoluteConstraints(18, 36, 243, -1));

      affectLabel.setText("Afectando el monto :");
      formPanel.add(affectLabel, new AbsoluteConstraints(20, 90, -1, -1));

      taxGroup.add(netRadio);
      netRadio.setText("NETO");
      // The tax radios stay disabled permanently: the tax type is displayed but never edited here.
      netRadio.setEnabled(false);
      formPanel.add(netRadio, new AbsoluteConstraints(180, 90, -1, -1));

      taxGroup.add(exemptRadio);
      exemptRadio.setText("EXENTO");
      exemptRadio.setEnabled(false);
      formPanel.add(exemptRadio, new AbsoluteConstraints(180, 117, -1, -1));

      // The percent and amount panels share one area. The constructor picks the visible one by the
      // names given when they are added below.
      cardPanel.setLayout(new CardLayout());

      percentPanel.setLayout(new AbsoluteLayout());

      percentLabel.setText("%");
      percentPanel.add(percentLabel, new AbsoluteConstraints(72, 27, -1, -1));

      percentField.setHorizontalAlignment(SwingConstants.RIGHT);
      percentField.addActionListener(this);
      percentPanel.add(percentField,
         new AbsoluteConstraints(18, 27, 50, -1));

      percentValueLabel.setText("Valor en %");
      percentPanel.add(percentValueLabel,
         new AbsoluteConstraints(18, 0, -1, -1));

      cardPanel.add(percentPanel, "cardEnPorc");

      pesosPanel.setLayout(new AbsoluteLayout());

      pesosField.setHorizontalAlignment(SwingConstants.RIGHT);
      pesosField.addActionListener(this);
      pesosPanel.add(pesosField, new AbsoluteConstraints(18, 27, 70, -1));

      pesosLabel.setText("Valor en $");
      pesosPanel.add(pesosLabel, new AbsoluteConstraints(18, 9, -1, -1));

      dollarLabel.setText("$");
      pesosPanel.add(dollarLabel, new AbsoluteConstraints(9, 27, -1, -1));

      cardPanel.add(pesosPanel, "cardEnPesos");

      formPanel.add(cardPanel, new AbsoluteConstraints(279, 9, 99, 54));

      getContentPane().add(formPanel,
         new AbsoluteConstraints(0, 0, 450, 216));

      pack();
   }//GEN-END:initComponents

   // Variables declaration//GEN-BEGIN:variables
   private JButton cancelButton, saveButton;

   private JButton defaultDescButton;

   private JLabel descriptionLabel, dollarLabel, affectLabel, percentLabel;

   private JPanel formPanel, percentPanel, pesosPanel;

   private JLabel pesosLabel, percentValueLabel;

   private JPanel cardPanel;

   private JRadioButton exemptRadio, netRadio;

   private JTextField descriptionField, percentField, pesosField;

   private ButtonGroup taxGroup;

   // End of variables declaration//GEN-END:variables

   @Override
   public void actionPerformed(ActionEvent event)
   {  if(event.getSource() == saveButton)
         this.onSave(event);
      else if(event.getSource() == cancelButton)
         this.onCancel(event);
      else if(event.getSource() == defaultDescButton)
         this.onDefaultDescription(event);
      else if(event.getSource() == descriptionField)
         this.onDescriptionEnter(event);
      else if(event.getSource() == this.percentField)
         this.onPercentEnter(event);
      else if(event.getSource() == this.pesosField)
         this.onPesosEnter(event);
   }

   /**
    * Enter in the description saves only when the save button is enabled, so read-only dialogs
    * ignore it.
    */
   private void onDescriptionEnter(ActionEvent event)
   {  if(this.saveButton.isEnabled()) this.save();
   }

   private void onDefaultDescription(ActionEvent event)
   {  String description;

      try{
         // Replaces the description with the catalog default for the line's code. On any exception
         // the error is shown and the field keeps its current text.
         description = AppContext.CatalogService.getDefaultDescription(
            AppContext.Session, this.line.code);
      } catch(Exception ex){UtilI.showError(this,ex); return;}

      this.descriptionField.setText(description);
   }

   private void onCancel(ActionEvent event)
   {  this.setVisible(false); this.dispose();
   }

   private void onSave(ActionEvent event)
   {  this.save();
   }

   private void onPercentEnter(ActionEvent event)
   {  if(this.saveButton.isEnabled()) this.save();
   }

   private void onPesosEnter(ActionEvent event)
   {  if(this.saveButton.isEnabled()) this.save();
   }

   /**
    * Checks the description first, then the value of the current mode. Any failure shows a message
    * and returns, leaving the dialog open and the result null.
    */
   private void save()
   {  UtilI.commitEdits(this);
      // Only the amount field has its decimal comma turned into a point, so "12,5" is validated
      // and parsed as "12.5".
      this.pesosField.setText(this.pesosField.getText().replace(',','.'));
      //validar datos
      if(this.descriptionField.getText().length() == 0)
      {  UtilI.showMessage(this,
            "Debe ingresar una descripción");
         return;
      }

      // This reads the copy's percent, which has not changed since construction, so the branch
      // matches the card shown.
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
      {  if(!Validador.esBD(this.pesosField.getText(),
            0L, true, DocumentTypes.maxDecimals))
         {  UtilI.showMessage(this, "Ingrese el precio unitario."
               +" Máximo "+DocumentTypes.maxDecimals+ " decimales.");
            return;
         }

         line.unitPrice = Util.toBigDecimal(this.pesosField.getText());
         // Zeroing the percent keeps the line in amount mode for any later code that tests percent
         // against zero.
         line.percent = BigDecimal.ZERO;
      }

      line.description = this.descriptionField.getText();

      // The result is assigned only after every check has passed, so getResult never returns a
      // partly validated line.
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
