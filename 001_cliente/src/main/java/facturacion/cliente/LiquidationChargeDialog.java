/*
 * Shows a dialog that edits a liquidation charge line, working on the copy returned by
 * line.copy(). The percent and amount fields are both on screen, and only the one matching the
 * line's mode is editable. The constructor fills the fields, sets editability from mode and shows
 * the window. Save, Enter in the description and Enter in the amount field all reach save. save
 * returns at once when the save button is disabled, and otherwise validates, parses and stores the
 * copy as the result. getResult returns that copy typed as Object, or null when nothing was saved.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class LiquidationChargeDialog extends JDialog implements ActionListener
{  private int mode;
   /**
    * Working copy from line.copy(). save writes into this object, not into the argument.
    */
   private DocumentLine line;
   /**
    * Declared as Object and left null unless save succeeds, so callers must test for null and cast
    * to DocumentLine.
    */
   private Object result=null;
   
   public LiquidationChargeDialog(JDialog parent, boolean modal,
      DocumentLine line, int mode)
   {  super(parent, modal);

      this.line = line.copy();
      this.mode = mode;
      
      this.initComponents();

      // Display only: both radios are disabled in initComponents. Code 0 shows NETO and any other
      // code shows EXENTO.
      if(this.line.taxType.code == 0)
         this.netRadio.setSelected(true);
      else this.exemptRadio.setSelected(true);

      this.descriptionField.setText(this.line.description);

      // A nonzero percent fills the percent field and locks the amount field; otherwise the amount
      // is shown and the percent field is locked. There is no card switch, so both fields stay
      // visible. Example: percent 3 leaves "$" read-only.
      if(this.line.percent.compareTo(new BigDecimal("0")) != 0)
      {  this.percentField.setText(""+Util.round(this.line.percent, 2));
         this.pesosField.setEditable(false);
      }
      else
      {  this.pesosField.setText(""+
            Util.round(this.line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC));
         this.percentField.setEditable(false);
      }
      
      this.updateEnabledState();
      
      // Focus always goes to the description, including in read-only mode.
      this.descriptionField.requestFocus();

      // Called last, so all fields are filled before the window is shown.
      UtilI.showWindow(this);
   }

   private void updateEnabledState()
   {  this.descriptionField.setEditable(mode != 2);
      this.pesosField.setEditable(mode == 3 &&
         line.percent.compareTo(new BigDecimal("0")) == 0);
      this.percentField.setEditable(mode == 3 &&
         line.percent.compareTo(new BigDecimal("0")) != 0);
      this.saveButton.setEnabled(mode != 2);
      this.defaultDescButton.setEnabled(mode != 2);
      // Cancel is always enabled, so even a read-only dialog closes through its own button.
      this.cancelButton.setEnabled(true);
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {  taxGroup = new javax.swing.ButtonGroup();
      formPanel = new javax.swing.JPanel();
      saveButton = new javax.swing.JButton();
      cancelButton = new javax.swing.JButton();
      defaultDescButton = new javax.swing.JButton();
      descriptionLabel = new javax.swing.JLabel();
      valueLabel = new javax.swing.JLabel();
      descriptionField = new javax.swing.JTextField();
      percentField = new javax.swing.JTextField();
      percentLabel = new javax.swing.JLabel();
      warningLabel = new javax.swing.JLabel();
      dollarLabel = new javax.swing.JLabel();
      pesosField = new javax.swing.JTextField();
      taxLabel = new javax.swing.JLabel();
      netRadio = new javax.swing.JRadioButton();
      exemptRadio = new javax.swing.JRadioButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Detalle del Cargo de Liquidación");
      getContentPane().setLayout(new AbsoluteLayout());

      formPanel.setLayout(new AbsoluteLayout());

      saveButton.setText("Guardar");
      saveButton.addActionListener(this);
      formPanel.add(saveButton, new AbsoluteConstraints(150, 180, -1, -1));

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      formPanel.add(cancelButton, new AbsoluteConstraints(240, 180, -1, -1));

      defaultDescButton.setText("Usar por defecto");
      defaultDescButton.addActionListener(this);
      formPanel.add(defaultDescButton, new AbsoluteConstraints(20, 60, -1, -1));

      descriptionLabel.setText("Descripción");
      formPanel.add(descriptionLabel, new AbsoluteConstraints(20, 20, -1, -1));

      valueLabel.setText("Valor en % o $");
      formPanel.add(valueLabel, new AbsoluteConstraints(260, 20, -1, -1));

      descriptionField.addActionListener(this);
      formPanel.add(descriptionField, new AbsoluteConstraints(20, 40, 210, -1));

      percentField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      // The percent field gets no action listener, so Enter there does nothing. actionPerformed
      // has no branch for it either.
      formPanel.add(percentField, new AbsoluteConstraints(260, 40, 50, -1));

      percentLabel.setText("%");
      formPanel.add(percentLabel, new AbsoluteConstraints(310, 40, -1, -1));

      // A red "Ó" between the two value fields marks them as alternatives.
      warningLabel.setForeground(new java.awt.Color(255, 0, 0));
      warningLabel.setText("Ó");
      formPanel.add(warningLabel, new AbsoluteConstraints(330, 40, -1, -1));

      dollarLabel.setText("$");
      formPanel.add(dollarLabel, new AbsoluteConstraints(350, 40, -1, -1));

      pesosField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      pesosField.addActionListener(this);
      formPanel.add(pesosField, new AbsoluteConstraints(360, 40, 70, -1));

      taxLabel.setText("Situación frente al IVA :");
      formPanel.add(taxLabel, new AbsoluteConstraints(20, 90, -1, -1));

      taxGroup.add(netRadio);
      netRadio.setText("NETO");
      netRadio.setEnabled(false);
      formPanel.add(netRadio, new AbsoluteConstraints(160, 90, -1, -1));

      taxGroup.add(exemptRadio);
      exemptRadio.setText("EXENTO");
      exemptRadio.setEnabled(false);
      formPanel.add(exemptRadio, new AbsoluteConstraints(160, 120, -1, -1));

      getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 450, 220));

      pack();
   }//GEN-END:initComponents

   // Variables declaration//GEN-BEGIN:variables
   private javax.swing.JButton cancelButton;
   private javax.swing.JButton saveButton;
   private javax.swing.JButton defaultDescButton;
   private javax.swing.JLabel descriptionLabel;
   private javax.swing.JLabel dollarLabel;
   private javax.swing.JLabel taxLabel;
   private javax.swing.JLabel valueLabel;
   private javax.swing.JLabel percentLabel;
   private javax.swing.JLabel warningLabel;
   private javax.swing.JPanel formPanel;
   private javax.swing.JRadioButton exemptRadio;
   private javax.swing.JRadioButton netRadio;
   private javax.swing.JTextField descriptionField;
   private javax.swing.JTextField percentField;
   private javax.swing.JTextField pesosField;
   private javax.swing.ButtonGroup taxGroup;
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
      else if(event.getSource() == this.pesosField)
         this.onPesosEnter(event);
   }
   
   /**
    * Calls save without a check, because save itself returns early when the save button is
    * disabled.
    */
   private void onDescriptionEnter(ActionEvent event)
   {  this.save();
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
   
   private void onSave(ActionEvent event)
   {  this.save();
   }
   
   private void onPesosEnter(ActionEvent event)
   {  this.save();
   }
   
   private void save()
   {  if(!this.saveButton.isEnabled()){
         return;
      }

      // Pending edits are committed before any field text is read.
      UtilI.commitEdits(this);
      
      // Both value fields have a decimal comma turned into a point. For example, "4,5" becomes
      // "4.5" before it is validated and parsed with new BigDecimal.
      pesosField.setText(pesosField.getText().replace(",","."));
      percentField.setText(percentField.getText().replace(",","."));
      
      //validar datos
      if(this.descriptionField.getText().length() == 0)
      {  UtilI.showMessage(this,
            "Debe ingresar una descripción");
         return;
      }
      
      // Tests the copy's percent, which is unchanged since construction, so the branch matches the
      // field left editable.
      if(line.percent.compareTo(new BigDecimal("0")) != 0)
      {  if(!Validador.esPorcentaje(this.percentField.getText(),
            2, false, true))
         {  UtilI.showMessage(this,
               "Indique un correcto porcentaje, máximo 2 decimales.");
            return;
         }

         // Parsed only after the percent check passed. The comma replacement above means a
         // comma-decimal entry still parses.
         line.percent = new BigDecimal(this.percentField.getText());
      } 
      else 
      {  String texto=pesosField.getText();
         // The amount must pass both the double check and the decimal-count limit from
         // DocumentTypes.maxDecimals.
         boolean numeroValido=Validador.esDouble(
            texto,0.0,true) && Validador.esDecimal(
            texto,DocumentTypes.maxDecimals);
         
         //también se aceptan valores negativos
         if(!numeroValido &&
            (  texto.startsWith("-") && Validador.esDouble(
                  texto.substring(1),0.0,true) && Validador.esDecimal(
                     texto.substring(1),DocumentTypes.maxDecimals))
            )
            numeroValido=true;
         
         if(!numeroValido)
         {  UtilI.showMessage(this,"Ingrese el precio unitario."
               +" Máximo "+DocumentTypes.maxDecimals+ " decimales.");
            return;
         }

         // Parsed from the field after the comma replacement, so "-3,5" is stored as -3.5.
         line.unitPrice = new BigDecimal(pesosField.getText());
         // Percent gets scale 2 here. Every zero test in this dialog uses compareTo, which ignores
         // scale, so the line still counts as amount mode.
         line.percent = new BigDecimal("0.00");
      }
      
      line.description = this.descriptionField.getText();
      
      // The result is set only after all checks pass, so getResult returns either null or a
      // validated line.
      this.result = line;
      this.setVisible(false); this.dispose();
   }
   
   public Object getResult()
   {  return this.result;
   }
}
