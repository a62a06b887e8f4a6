/*
 * Lets the user view and change the stored country setting through four mutually exclusive radio
 * buttons. The constructor reads the integer setting "pais" from the catalog service, selects the
 * matching radio and enters view state 2, where only Modificar is enabled. Modificar switches to
 * state 4, which enables the radios, Guardar and Cancelar. Guardar maps the selection back to a
 * code from 1 to 4, stores it and applies it to DocumentTypes, while Cancelar re-reads the stored
 * value. Either way the dialog returns to state 2 only when the service call succeeds.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.UtilI;

public class LocalizationDialog extends javax.swing.JDialog
  implements ActionListener
{
  // 2: consulta, 4: edición
  private int state = 1;
  
  /** Creates new form LocalizationDialog */
  public LocalizationDialog(JFrame parent, boolean modal) 
  {
    // initComponents must run first because loadCountry selects and enables the radio buttons it
    // creates; the stored country is already selected by the time UtilI.showWindow is called.
    super(parent, modal);
    initComponents(); 
    
    loadCountry(); 
    
    UtilI.showWindow(this); 
  }
  
  /**
   * On a read error the message is shown and the method returns without touching state, so a
   * failed reload after Cancelar leaves the dialog in edit state 4.
   */
  private void loadCountry()
  {
    int country; 
    
    try
    {
      country = AppContext.CatalogService.getIntSetting(AppContext.Session, "pais");
    } 
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return; 
    }
    
    // Only codes 1 to 4 select a radio; any other value leaves the current selection unchanged,
    // which on the first load means no radio is selected.
    if (country == 1)
      chileRadio.setSelected(true); 
    else if (country == 2)
      peruRadio.setSelected(true); 
    else if (country == 3)
      mexicoRadio.setSelected(true); 
    else if (country == 4)
      colombiaRadio.setSelected(true); 
    
    // State 2 is set only after a successful read, and this is the first point where updateEnabled
    // runs.
    state = 2;
    updateEnabled(); 
  }
  
  private void updateEnabled()
  {
    // The radios, Guardar and Cancelar are enabled only in edit state 4, and Modificar only in
    // view state 2.
    chileRadio.setEnabled(state == 4);
    peruRadio.setEnabled(state == 4); 
    mexicoRadio.setEnabled(state == 4);
    colombiaRadio.setEnabled(state == 4);
    
    editButton.setEnabled(state == 2); 
    saveButton.setEnabled(state == 4);
    cancelButton.setEnabled(state == 4);
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
    private void initComponents() {
        countryGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        promptLabel = new javax.swing.JLabel();
        chileRadio = new javax.swing.JRadioButton();
        peruRadio = new javax.swing.JRadioButton();
        noteLabel = new javax.swing.JLabel();
        mexicoRadio = new javax.swing.JRadioButton();
        centsNoteLabel = new javax.swing.JLabel();
        colombiaRadio = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Localizaci\u00f3n");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        editButton.setText("Modificar");
        // All three buttons share this dialog as their listener, and actionPerformed tells them
        // apart by event source.
        editButton.addActionListener(this);

        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 243, 360, 36));

        promptLabel.setText("Indique localización:");
        contentPanel.add(promptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        countryGroup.add(chileRadio);
        chileRadio.setText("Chile");
        contentPanel.add(chileRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 63, -1, -1));

        countryGroup.add(peruRadio);
        peruRadio.setText("Per\u00fa");
        contentPanel.add(peruRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 90, -1, -1));

        noteLabel.setText("Esto afecta signo de moneda, nombre de impuesto y otros.");
        contentPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 189, -1, -1));

        countryGroup.add(mexicoRadio);
        mexicoRadio.setText("México");
        contentPanel.add(mexicoRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 117, -1, -1));

        centsNoteLabel.setText("Pero no se soportan céntimos, sólo decimales.");
        contentPanel.add(centsNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

        countryGroup.add(colombiaRadio);
        colombiaRadio.setText("Colombia");
        contentPanel.add(colombiaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 144, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 360, 288));

        pack();
    }

  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == editButton)
      startEditing(event); 
    else if (event.getSource() == saveButton)
      saveCountry(event); 
    else if (event.getSource() == cancelButton)
      cancelEdit(event); 
  }
  
  private void cancelEdit(ActionEvent event)
  {
    // Cancelling discards unsaved radio changes by re-reading the stored value, which also puts
    // the dialog back in view state 2.
    loadCountry(); 
  }
  
  private void saveCountry(ActionEvent event)
  {
    // Chile (1) is the fallback: if none of the other three radios is selected, including when no
    // radio is selected at all, 1 is stored.
    int country = 1; 
    
    if (peruRadio.isSelected())
      country = 2;
    else if (mexicoRadio.isSelected())
      country = 3; 
    else if (colombiaRadio.isSelected())
      country = 4;
    
    try
    {
      // On failure the method returns before DocumentTypes is updated and before leaving edit
      // state, so the user can retry or cancel.
      AppContext.CatalogService.saveCountry(AppContext.Session, country);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex); 
      return; 
    }
    
    
    // The country is applied to DocumentTypes only after the service has stored it, so both hold
    // the same value.
    DocumentTypes.applyCountry(country); 
    
    state = 2;
    updateEnabled(); 
  }
  
  private void startEditing(ActionEvent event)
  {
    state = 4;
    updateEnabled(); 
  }
  
  
  private javax.swing.JButton cancelButton;
  private javax.swing.JLabel centsNoteLabel;
  private javax.swing.JRadioButton chileRadio;
  private javax.swing.JRadioButton colombiaRadio;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JPanel contentPanel;
  private javax.swing.ButtonGroup countryGroup;
  private javax.swing.JButton editButton;
  private javax.swing.JRadioButton mexicoRadio;
  private javax.swing.JLabel noteLabel;
  private javax.swing.JLabel promptLabel;
  private javax.swing.JRadioButton peruRadio;
  private javax.swing.JButton saveButton;
  
}
