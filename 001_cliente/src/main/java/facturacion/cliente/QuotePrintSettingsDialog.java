/*
 * Shows a dialog for viewing and editing the print settings of quotations, which are held in one
 * Units object. The constructor builds the controls, fills the font lists and calls loadSettings.
 * loadSettings fetches the object through AppContext.CatalogService, copies each field into a
 * control and then switches to view mode. The Modificar, Guardar and Cancelar buttons move the
 * dialog between view mode (2) and edit mode (4): saving validates the form, copies it back into
 * the same object and stores it, while cancelling reloads it. updateControlStates is the single
 * place that enables controls, based on the mode and on the current selections, and every listener
 * handler ends up calling it.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Units;
import reutil.EtiqCont;
import reutil.TablaDoc;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener and ItemListener. initComponents registers it only on the
 * controls whose changes affect other controls or that trigger commands, and the two dispatch
 * methods match the event source by identity.
 */
public class QuotePrintSettingsDialog extends JDialog
   implements ActionListener, ItemListener
{
   // 2 = viewing, 4 = editing
   private int mode=1;
   /**
    * The settings object that every step shares. loadSettings replaces it, editFooterItems
    * replaces its footerItems list, and saveSettings writes the controls into it and hands it to
    * saveQuoteSettings. It stays null until a load succeeds.
    */
   private Units settings=null;

   // Variables declaration
   private javax.swing.ButtonGroup annexGroup;
   /**
    * Holds only "08", "09" and "10". loadSettings pads the stored size to two digits so that
    * setSelectedItem can match one of these entries.
    */
   private javax.swing.JComboBox detailFontSizeCombo;
   /**
    * Holds the five font names added in the constructor. A stored fontName outside that list
    * leaves the current selection unchanged, because the combo is not editable.
    */
   private javax.swing.JComboBox fontCombo;
   /**
    * Holds the zero-padded sizes "08" to "24" built by the constructor loop.
    */
   private javax.swing.JComboBox fontSizeCombo;
   /**
    * The index position is the stored value here: index 0 maps to style 0, index 1 to
    * ESTILORAYAS_SOLO1RAYA and index 2 to ESTILORAYAS_NINGUNARAYA, in both loadSettings and
    * saveSettings.
    */
   private javax.swing.JComboBox gridCombo;
   private javax.swing.JCheckBox cityCheck;
   private javax.swing.JCheckBox titleLineCheck;
   private javax.swing.JCheckBox communeCheck;
   private javax.swing.JCheckBox acceptanceCheck;
   private javax.swing.JCheckBox itemCodeCheck;
   private javax.swing.JCheckBox itemNumberCheck;
   private javax.swing.JCheckBox unitsCheck;
   private javax.swing.JCheckBox logoCheck;
   private javax.swing.JCheckBox uppercaseCheck;
   private javax.swing.JCheckBox addressCheck;
   private javax.swing.JCheckBox faxCheck;
   private javax.swing.JCheckBox phoneCheck;
   private javax.swing.JCheckBox yearCheck;
   private javax.swing.JCheckBox signatureImageCheck;
   private javax.swing.JCheckBox centerLinesCheck;
   private javax.swing.JCheckBox headerTitleCheck;
   private javax.swing.JLabel isoCodeLabel;
   private javax.swing.JLabel clientDataLabel;
   private javax.swing.JLabel orientationLabel;
   private javax.swing.JLabel footerNoteLabel;
   private javax.swing.JLabel sellerPlaceLabel;
   private javax.swing.JLabel extendedDetailLabel;
   private javax.swing.JLabel modeLabel;
   private javax.swing.JLabel singleLineHintLabel;
   private javax.swing.JLabel contactNoteLabel;
   private javax.swing.JLabel acceptanceTextLabel;
   private javax.swing.JLabel signSideLabel;
   private javax.swing.JLabel fontLabel;
   private javax.swing.JLabel detailFontSizeLabel;
   private javax.swing.JLabel printAreaLabel;
   private javax.swing.JLabel printAreaNoteLabel;
   private javax.swing.JLabel gridLabel;
   private javax.swing.JLabel sellerTitleLabel;
   private javax.swing.JLabel sellerTitleExampleLabel;
   private javax.swing.JLabel sellerTitleNoteLabel;
   private javax.swing.JLabel logoSizeLabel;
   private javax.swing.JLabel detailLogoPlaceLabel;
   private javax.swing.JLabel detailLogoLabel;
   private javax.swing.JLabel footerInfoLabel;
   private javax.swing.JLabel prefixLabel;
   private javax.swing.JLabel fontSizeLabel;
   private javax.swing.JLabel lineSpacingLabel;
   private javax.swing.JLabel firstLineLabel;

   private javax.swing.JLabel adjustLabel;
   private javax.swing.JLabel paperLabel;
   private javax.swing.JLabel validityLabel;
   private javax.swing.JPanel detailsPanel;
   private javax.swing.JPanel footerPanel;
   private javax.swing.JPanel footerItemsPanel;
   private javax.swing.JPanel footerButtonsPanel;
   private javax.swing.JPanel buttonsPanel;
   private javax.swing.JPanel headerPanel;
   private javax.swing.JPanel detailStylePanel;
   private javax.swing.JPanel generalPanel;
   private javax.swing.JPanel leftTotalsPanel;
   private javax.swing.JPanel defaultTextPanel;
   private javax.swing.JPanel otherPanel;
   private javax.swing.JPanel beforeDetailsPanel;
   private javax.swing.JPanel contentPanel;
   private javax.swing.JPanel afterDetailsPanel;
   private javax.swing.JPanel headerTextPanel;
   private javax.swing.JPanel clientDataPanel;
   private javax.swing.JPanel fontStylePanel;
   private javax.swing.JPanel paperPanel;
   private javax.swing.JScrollPane itemsScroll;
   private javax.swing.JScrollPane beforeDetailsScroll;
   private javax.swing.JScrollPane afterDetailsScroll;
   private javax.swing.JScrollPane headerTextScroll;
   private javax.swing.JScrollPane leftTotalsScroll;
   private javax.swing.JTabbedPane mainTabs;
   private javax.swing.JTabbedPane detailsTabs;
   private javax.swing.JPanel sellerPanel;
   /**
    * Hidden by the constructor. numberPrefixField inside it is still loaded and saved, so the
    * stored prefix makes the round trip unchanged.
    */
   private javax.swing.JPanel prefixPanel;
   private javax.swing.JRadioButton barStyleRadio;
   private javax.swing.JRadioButton clientStyleRadio;
   private javax.swing.JRadioButton mainStyleRadio;
   private javax.swing.JRadioButton annexRadio;
   private javax.swing.JRadioButton inDetailRadio;
   /**
    * Groups the four seller placements. Only sellerTopRightRadio has a listener, but any switch
    * into or out of it changes its own state, so that one listener sees every transition that
    * matters.
    */
   private javax.swing.ButtonGroup sellerPlaceGroup;
   private javax.swing.ButtonGroup orientationGroup;
   private javax.swing.JRadioButton horizontalRadio;
   private javax.swing.JRadioButton detailImageBelowRadio;
   private javax.swing.JRadioButton detailImageLeftRadio;
   private javax.swing.JRadioButton alignRightRadio;
   private javax.swing.JRadioButton alignLeftRadio;
   private javax.swing.JRadioButton singleLineRadio;
   private javax.swing.JRadioButton validDaysRadio;
   private javax.swing.JRadioButton dueDateRadio;
   private javax.swing.JRadioButton itemSeriesRadio;
   private javax.swing.JRadioButton sellerBelowAttRadio;
   private javax.swing.JRadioButton sellerBelowAttSignRadio;
   private javax.swing.JRadioButton sellerBelowSignRadio;
   private javax.swing.JRadioButton sellerTopRightRadio;
   private javax.swing.JRadioButton signRightRadio;
   private javax.swing.JRadioButton signLeftRadio;
   /**
    * Groups the validity choice. No listener is attached, because nothing else depends on it.
    */
   private javax.swing.ButtonGroup validityGroup;
   /**
    * Groups the two footer modes. Both radios have listeners, so a change fires on the deselected
    * radio and on the selected one.
    */
   private javax.swing.ButtonGroup modeGroup;
   private javax.swing.ButtonGroup detailStyleGroup;
   private javax.swing.ButtonGroup signSideGroup;
   private javax.swing.JRadioButton verticalRadio;
   private javax.swing.ButtonGroup alignGroup;
   private javax.swing.ButtonGroup detailImageGroup;

   private javax.swing.JButton defineButton;
   /**
    * Shows settings.footerItems as label/content rows. loadItemsTable refills it, and it changes
    * only through the Definir dialog.
    */
   private javax.swing.JTable footerItemsTable;
   private javax.swing.JButton editButton;
   private javax.swing.JButton saveButton;
   private javax.swing.JButton cancelButton;
   /**
    * Accepts blank or an integer from -150 to 150; blank is stored as 0.
    */
   private javax.swing.JTextField adjustXField;
   /**
    * Accepts blank or an integer from -200 to 200; blank is stored as 0.
    */
   private javax.swing.JTextField adjustYField;
   private javax.swing.JTextField logoHeightField;
   private javax.swing.JTextField logoWidthField;
   private javax.swing.JTextField sellerTitleField;
   private javax.swing.JTextField isoCodeField;
   private javax.swing.JTextField lineSpacingField;
   private javax.swing.JTextField paperWidthField;
   private javax.swing.JTextField paperHeightField;
   private javax.swing.JTextField numberPrefixField;

   private javax.swing.JTextField acceptanceTextField;
   private javax.swing.JTextArea afterDetailsArea;
   private javax.swing.JTextField singleLineField;
   private javax.swing.JTextArea beforeDetailsArea;
   private javax.swing.JTextArea leftTotalsArea;
   private javax.swing.JTextArea headerTextArea;
   private javax.swing.JTextField firstLineXField;
   private javax.swing.JTextField firstLineYField;
   /**
    * Blank means the print area equals paperHeight, so an unchanged value is not echoed back as an
    * explicit number.
    */
   private javax.swing.JTextField printAreaField;
   // End of variables declaration

   /**
    *  Create the dialog
    */
   public QuotePrintSettingsDialog( JFrame parent, boolean modal)
   {
      // Sets the owner frame and modality before any component exists.
      super(parent, modal);
      // Must run first, because every field below is null until initComponents creates it.
      initComponents();

      // Hides the prefix row while keeping its field in the load and save cycle.
      prefixPanel.setVisible(false);

      // The first addItem also becomes the selection. Arial is therefore what shows, and what gets
      // saved, when the stored font name matches none of these five.
      fontCombo.addItem("Arial");
      fontCombo.addItem("Helvetica");
      fontCombo.addItem("MS Sans Serif");
      fontCombo.addItem("Tahoma");
      fontCombo.addItem("Times New Roman");

      // Builds 17 entries from 8 to 24. Sizes below 10 get a leading zero so that they sort and
      // look like the two-digit strings loadSettings builds; for example i=8 gives "08" and i=12
      // gives "12".
      for(int i=8;i<=24;i++)
      {
         String item=""+i;
         if(i<10) item="0"+item;
         fontSizeCombo.addItem(item);
      }

      // Runs after the combos are filled, so that setSelectedItem can find the stored font and
      // size.
      loadSettings();
      UtilI.showWindow(this);
   }

   /**
    * Copies the stored settings into every control and finishes in view mode. Some control changes
    * fire item listeners during the copy, so the order of the steps below matters. cancelEdit
    * reuses this method to throw away unsaved edits.
    */
   private void loadSettings()
   {
      try
      {
         // Each call fetches a fresh object, which replaces the previous settings along with any
         // in-memory footer item edits.
         settings=AppContext.CatalogService.loadQuoteSettings(AppContext.Session);
      }
      catch(Exception x)
      {
         // On failure the error is shown and the method returns, leaving the controls, settings
         // and mode as they were.
         UtilI.showError(this,x);
         return;
      }

      isoCodeField.setText(settings.isoCode);
      headerTextArea.setText(Util.toDisplayText(settings.headerText));
      // A stored 0 appears as an empty field. parseIntField turns the empty field back into 0, so
      // the round trip keeps the value.
      setIntField(firstLineXField,settings.firstLineX);
      setIntField(firstLineYField,settings.firstLineY);
      // Unlike the setIntField fields, spacing always shows a number, even 0, because saving
      // requires a positive integer here.
      lineSpacingField.setText(""+settings.lineSpacing);

      // Stored flags are ints, and only the value 1 counts as selected; any other value shows as
      // unchecked.
      headerTitleCheck.setSelected(settings.headerTitle==1);
      centerLinesCheck.setSelected(settings.centerLines==1);
      logoCheck.setSelected(settings.printLogo==1);

      //Alineacion
      alignLeftRadio.setSelected(true);//Default
      // Both alignment radios share alignGroup, so selecting right clears left. setSelected(false)
      // on the right radio leaves the default left selection in place.
      alignRightRadio.setSelected(settings.logoRight==1);
      setIntField(logoWidthField,settings.logoWidth);
      setIntField(logoHeightField,settings.logoHeight);

      beforeDetailsArea.setText(Util.toDisplayText(settings.beforeDetailsText));
      afterDetailsArea.setText(Util.toDisplayText(settings.afterDetailsText));
      leftTotalsArea.setText(Util.toDisplayText(settings.leftTotalsText));

      //Font size
      if(settings.detailFontSize<10)
         this.detailFontSizeCombo.setSelectedItem(("0")+""+settings.detailFontSize);
      else
         this.detailFontSizeCombo.setSelectedItem(""+settings.detailFontSize);

      this.acceptanceTextField.setText(settings.acceptanceText);
      // Selecting either radio fires onInDetailSelected or onAnnexSelected, which refreshes the
      // enabling of the detail-image radios.
      if(settings.extendedDetailAsAnnex==1) this.annexRadio.setSelected(true);
      else this.inDetailRadio.setSelected(true);
      singleLineField.setText(settings.footerLine);

      // Changing the footer mode fires a handler that re-enables the Definir button or the
      // single-line field to match.
      if(settings.footerSingleLine==1) this.singleLineRadio.setSelected(true);
      else this.itemSeriesRadio.setSelected(true);

      addressCheck.setSelected(settings.showAddress==1);
      communeCheck.setSelected(settings.showCommune==1);
      cityCheck.setSelected(settings.showCity==1);
      phoneCheck.setSelected(settings.showPhone==1);
      faxCheck.setSelected(settings.showFax==1);

      this.itemNumberCheck.setSelected(settings.showItemNumbers==1);
      this.itemCodeCheck.setSelected(settings.showItemCodes==1);
      this.unitsCheck.setSelected(settings.showUnits==1);

      // The main style counts as selected only when both stored style flags are 0. For example
      // barStyle=1 and clientStyle=0 gives 1, so main is cleared and the bar radio is selected.
      // The three radios share one group, so at most one ends up selected.
      mainStyleRadio.setSelected(settings.barStyle+settings.clientStyle==0);
      barStyleRadio.setSelected(settings.barStyle==1);
      clientStyleRadio.setSelected(settings.clientStyle==1);

      if(settings.detailImageBelow==1) this.detailImageBelowRadio.setSelected(true);
      else this.detailImageLeftRadio.setSelected(true);

      titleLineCheck.setSelected(settings.leftTotalsTitle==1);
      if(settings.showValidityDays==1) this.validDaysRadio.setSelected(true);
      else this.dueDateRadio.setSelected(true);
      // Zero means top right. A nonzero value that matches neither SELLER_BELOW_ATT nor
      // SELLER_BELOW_SIGN falls through to the Atte-and-signature choice.
      if(settings.sellerPlace==0) this.sellerTopRightRadio.setSelected(true);
      else if(settings.sellerPlace==Units.SELLER_BELOW_ATT) sellerBelowAttRadio.setSelected(true);
      else if(settings.sellerPlace==Units.SELLER_BELOW_SIGN) sellerBelowSignRadio.setSelected(true);
      else this.sellerBelowAttSignRadio.setSelected(true);
      // Must follow the seller placement. Selecting top right fires onSellerPlaceChanged, which
      // forces the right side, and this line then restores the stored side.
      if(settings.signLeft==1) this.signLeftRadio.setSelected(true);
      else this.signRightRadio.setSelected(true);
      signatureImageCheck.setSelected(settings.showSignatureImage==1);
      sellerTitleField.setText(settings.sellerTitle);
      acceptanceCheck.setSelected(settings.includeAcceptance==1);

      // Changing orientation fires onHorizontalSelected or onVerticalSelected, which swap the text
      // of the two paper fields. The paper fields are set further down, so the stored width and
      // height overwrite whatever that swap produced.
      if(settings.horizontal==1) this.horizontalRadio.setSelected(true);
      else this.verticalRadio.setSelected(true);
      // Example: with paperHeight 280, a printArea of 280 shows blank and a printArea of 140 shows
      // "140". saveSettings turns blank back into paperHeight.
      printAreaField.setText("");
      if(settings.paperHeight!=settings.printArea)
         printAreaField.setText(""+settings.printArea);
      // Any stored style other than 0 and ESTILORAYAS_SOLO1RAYA shows as the third entry, so
      // saving writes it back as ESTILORAYAS_NINGUNARAYA.
      if(settings.gridStyle==0)
         this.gridCombo.setSelectedIndex(0);     //Mucho
      else if(settings.gridStyle==TablaDoc.ESTILORAYAS_SOLO1RAYA)
         this.gridCombo.setSelectedIndex(1);  //Poco
      else
         this.gridCombo.setSelectedIndex(2);  //Muy Poco

      // Placed after the orientation radios on purpose, so that the swap their listeners perform
      // is overwritten by the stored sizes.
      paperWidthField.setText(""+settings.paperWidth);
      paperHeightField.setText(""+settings.paperHeight);
      setIntField(adjustXField,settings.adjustX);
      setIntField(adjustYField,settings.adjustY);

      fontCombo.setSelectedItem(settings.fontName);
      // Same padding as for the detail size. For example 9 becomes "09", which matches the
      // constructor's list.
      if(settings.fontSize<10)
         fontSizeCombo.setSelectedItem("0"+settings.fontSize);
      else
         fontSizeCombo.setSelectedItem(""+settings.fontSize);
      uppercaseCheck.setSelected(settings.uppercaseDetails==1);
      yearCheck.setSelected(settings.showYear==1);
      numberPrefixField.setText(settings.numberPrefix);

      // Rebuilds the footer table from the newly fetched footerItems.
      loadItemsTable();

      // View mode is reached only after a successful fetch. updateControlStates then disables
      // every input and enables just the Modificar button.
      mode=2;
      updateControlStates();
   }

   /**
    * Turns each EtiqCont in settings.footerItems into a two-cell row of an Informe and loads it
    * into the table with column widths 35 and 65. An empty list gives an empty table. A null list
    * throws a NullPointerException from the for-each loop.
    */
   private void loadItemsTable()
   {
      //Resultado
      Informe resultado=new Informe(new String[]{"Etiqueta","Contenido"});
      // A new Vector is created for each row, so rows added to the Informe never share one list.
      Vector v=null;

      // The cast to Vector<EtiqCont> is unchecked, so an element of another type would fail only
      // when it is read as EtiqCont inside the loop.
      for(EtiqCont an : (Vector<EtiqCont>)settings.footerItems)
      {
         v=new Vector();
         v.add(an.etiqueta);
         v.add(an.contenido);
         resultado.agregarFila(v);
      }
      //Anchos de Columna
      int ancho[]={35,65};
      //Cargarla
      UtilI.fillTable(footerItemsTable,ancho,resultado);
   }

   /**
    * Derives every control's enabled or editable state from mode and from the current selections,
    * and never changes a selection itself. Only mode 4 enables inputs, so mode 1 and mode 2 both
    * lock the form.
    */
   private void updateControlStates()
   {
      fontCombo.setEnabled(mode==4);
      fontSizeCombo.setEnabled(mode==4);
      uppercaseCheck.setEnabled(mode==4);

      annexRadio.setEnabled(mode==4);
      inDetailRadio.setEnabled(mode==4);
      

      isoCodeField.setEditable(mode==4);
      headerTextArea.setEditable(mode==4);
      firstLineXField.setEditable(mode==4);
      firstLineYField.setEditable(mode==4);
      lineSpacingField.setEditable(mode==4);

      headerTitleCheck.setEnabled(mode==4);
      centerLinesCheck.setEnabled(mode==4);
      logoCheck.setEnabled(mode==4);

      // The logo alignment and size inputs also require logoCheck, so unchecking it greys them out
      // even in edit mode.
      alignLeftRadio.setEnabled(logoCheck.isSelected() && mode==4);
      alignRightRadio.setEnabled(logoCheck.isSelected() && mode==4);

      logoWidthField.setEditable(logoCheck.isSelected() && mode==4);
      logoHeightField.setEditable(logoCheck.isSelected() && mode==4);
      // The acceptance text is editable only while the acceptance checkbox is ticked.
      acceptanceTextField.setEditable((mode==4)
                                      && acceptanceCheck.isSelected());

      addressCheck.setEnabled(mode==4);
      communeCheck.setEnabled(mode==4);
      cityCheck.setEnabled(mode==4);
      phoneCheck.setEnabled(mode==4);
      faxCheck.setEnabled(mode==4);
      
      beforeDetailsArea.setEditable(mode==4);
      afterDetailsArea.setEditable(mode==4);
      leftTotalsArea.setEditable(mode==4);
      titleLineCheck.setEnabled(mode==4);

      detailFontSizeCombo.setEnabled(mode==4);
      itemNumberCheck.setEnabled(mode==4);
      itemCodeCheck.setEnabled(mode==4);
      unitsCheck.setEnabled(mode==4);
      
      mainStyleRadio.setEnabled(mode==4);
      clientStyleRadio.setEnabled(mode==4);
      barStyleRadio.setEnabled(mode==4);
      // The image position only applies when extended detail stays in the detail, so choosing
      // annex disables both image radios.
      detailImageLeftRadio.setEnabled(mode==4
                                      && inDetailRadio.isSelected());
      detailImageBelowRadio.setEnabled(mode==4
                                       && inDetailRadio.isSelected());
      itemSeriesRadio.setEnabled(mode==4);

      singleLineRadio.setEnabled(mode==4);
      // Definir is usable only in item-series mode, and the single-line field only in single-line
      // mode, so exactly one of the two footer inputs is active while editing.
      defineButton.setEnabled(mode==4
                             && itemSeriesRadio.isSelected());
      singleLineField.setEditable(mode==4
                                    && singleLineRadio.isSelected());

      sellerTopRightRadio.setEnabled(mode==4);
      sellerBelowAttRadio.setEnabled(mode==4);
      sellerBelowSignRadio.setEnabled(mode==4);
      sellerBelowAttSignRadio.setEnabled(mode==4);

      // The signature side means nothing when the seller is in the top-right box.
      // onSellerPlaceChanged pairs that choice with the right side.
      signLeftRadio.setEnabled(mode==4
                               && ! sellerTopRightRadio.isSelected());

      signRightRadio.setEnabled(mode==4
                                && ! sellerTopRightRadio.isSelected());
      signatureImageCheck.setEnabled(mode==4);

      horizontalRadio.setEnabled(mode==4);
      verticalRadio.setEnabled(mode==4);
      printAreaField.setEditable(mode==4);
      gridCombo.setEnabled(mode==4);
      sellerTitleField.setEditable(mode==4);

      paperWidthField.setEditable(mode==4);
      paperHeightField.setEditable(mode==4);
      adjustXField.setEditable(mode==4);
      adjustYField.setEditable(mode==4);

      validDaysRadio.setEnabled(mode==4);
      dueDateRadio.setEnabled(mode==4);
      acceptanceCheck.setEnabled(mode==4);

      yearCheck.setEnabled(mode==4);
      numberPrefixField.setEditable(mode==4);
      
      // Modificar works only in view mode, and Guardar and Cancelar only in edit mode. In mode 1
      // all three are disabled.
      editButton.setEnabled(mode==2);
      saveButton.setEnabled(mode==4);
      cancelButton.setEnabled(mode==4);
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()
   {
      // The nine groups are created before their radios so that each add call below can attach a
      // radio as soon as it exists.
      validityGroup = new javax.swing.ButtonGroup();
      orientationGroup = new javax.swing.ButtonGroup();
      sellerPlaceGroup = new javax.swing.ButtonGroup();
      modeGroup = new javax.swing.ButtonGroup();
      signSideGroup = new javax.swing.ButtonGroup();
      alignGroup = new javax.swing.ButtonGroup();
      annexGroup = new javax.swing.ButtonGroup();
      detailImageGroup = new javax.swing.ButtonGroup();
      detailStyleGroup = new javax.swing.ButtonGroup();
      contentPanel = new javax.swing.JPanel();
      mainTabs = new javax.swing.JTabbedPane();
      headerPanel = new javax.swing.JPanel();
      headerTextPanel = new javax.swing.JPanel();
      headerTextScroll = new javax.swing.JScrollPane();
      headerTextArea = new javax.swing.JTextArea();
      lineSpacingField = new javax.swing.JTextField();
      firstLineYField = new javax.swing.JTextField();
      firstLineLabel = new javax.swing.JLabel();
      lineSpacingLabel = new javax.swing.JLabel();
      firstLineXField = new javax.swing.JTextField();
      fontSizeLabel = new javax.swing.JLabel();
      fontSizeCombo = new javax.swing.JComboBox();
      headerTitleCheck = new javax.swing.JCheckBox();
      centerLinesCheck = new javax.swing.JCheckBox();
      alignRightRadio = new javax.swing.JRadioButton();
      alignLeftRadio = new javax.swing.JRadioButton();
      logoCheck = new javax.swing.JCheckBox();
      logoSizeLabel = new javax.swing.JLabel();
      logoWidthField = new javax.swing.JTextField();
      logoHeightField = new javax.swing.JTextField();
      detailsPanel = new javax.swing.JPanel();
      detailsTabs = new javax.swing.JTabbedPane();
      beforeDetailsPanel = new javax.swing.JPanel();
      beforeDetailsScroll = new javax.swing.JScrollPane();
      beforeDetailsArea = new javax.swing.JTextArea();
      afterDetailsPanel = new javax.swing.JPanel();
      afterDetailsScroll = new javax.swing.JScrollPane();
      afterDetailsArea = new javax.swing.JTextArea();
      leftTotalsPanel = new javax.swing.JPanel();
      defaultTextPanel = new javax.swing.JPanel();
      leftTotalsScroll = new javax.swing.JScrollPane();
      leftTotalsArea = new javax.swing.JTextArea();
      titleLineCheck = new javax.swing.JCheckBox();
      uppercaseCheck = new javax.swing.JCheckBox();
      itemCodeCheck = new javax.swing.JCheckBox();
      itemNumberCheck = new javax.swing.JCheckBox();
      unitsCheck = new javax.swing.JCheckBox();
      extendedDetailLabel = new javax.swing.JLabel();
      inDetailRadio = new javax.swing.JRadioButton();
      annexRadio = new javax.swing.JRadioButton();
      detailFontSizeLabel = new javax.swing.JLabel();
      detailFontSizeCombo = new javax.swing.JComboBox();
      detailLogoPlaceLabel = new javax.swing.JLabel();
      detailLogoLabel = new javax.swing.JLabel();
      detailImageBelowRadio = new javax.swing.JRadioButton();
      detailImageLeftRadio = new javax.swing.JRadioButton();
      detailStylePanel = new javax.swing.JPanel();
      mainStyleRadio = new javax.swing.JRadioButton();
      barStyleRadio = new javax.swing.JRadioButton();
      clientStyleRadio = new javax.swing.JRadioButton();
      clientDataPanel = new javax.swing.JPanel();
      clientDataLabel = new javax.swing.JLabel();
      addressCheck = new javax.swing.JCheckBox();
      communeCheck = new javax.swing.JCheckBox();
      cityCheck = new javax.swing.JCheckBox();
      phoneCheck = new javax.swing.JCheckBox();
      contactNoteLabel = new javax.swing.JLabel();
      faxCheck = new javax.swing.JCheckBox();
      footerPanel = new javax.swing.JPanel();
      footerItemsPanel = new javax.swing.JPanel();
      itemsScroll = new javax.swing.JScrollPane();
      footerItemsTable = new javax.swing.JTable();
      footerButtonsPanel = new javax.swing.JPanel();
      defineButton = new javax.swing.JButton();
      footerInfoLabel = new javax.swing.JLabel();
      footerNoteLabel = new javax.swing.JLabel();
      singleLineField = new javax.swing.JTextField();
      itemSeriesRadio = new javax.swing.JRadioButton();
      singleLineRadio = new javax.swing.JRadioButton();
      modeLabel = new javax.swing.JLabel();
      singleLineHintLabel = new javax.swing.JLabel();
      generalPanel = new javax.swing.JPanel();
      fontStylePanel = new javax.swing.JPanel();
      fontLabel = new javax.swing.JLabel();
      fontCombo = new javax.swing.JComboBox();
      gridLabel = new javax.swing.JLabel();
      gridCombo = new javax.swing.JComboBox();
      paperPanel = new javax.swing.JPanel();
      paperLabel = new javax.swing.JLabel();
      paperWidthField = new javax.swing.JTextField();
      paperHeightField = new javax.swing.JTextField();
      adjustLabel = new javax.swing.JLabel();
      adjustYField = new javax.swing.JTextField();
      adjustXField = new javax.swing.JTextField();
      verticalRadio = new javax.swing.JRadioButton();
      printAreaField = new javax.swing.JTextField();
      printAreaLabel = new javax.swing.JLabel();
      horizontalRadio = new javax.swing.JRadioButton();
      orientationLabel = new javax.swing.JLabel();
      printAreaNoteLabel = new javax.swing.JLabel();
      isoCodeLabel = new javax.swing.JLabel();
      isoCodeField = new javax.swing.JTextField();
      sellerPanel = new javax.swing.JPanel();
      sellerPlaceLabel = new javax.swing.JLabel();
      sellerTopRightRadio = new javax.swing.JRadioButton();
      sellerBelowAttRadio = new javax.swing.JRadioButton();
      sellerBelowAttSignRadio = new javax.swing.JRadioButton();
      sellerBelowSignRadio = new javax.swing.JRadioButton();
      signLeftRadio = new javax.swing.JRadioButton();
      signRightRadio = new javax.swing.JRadioButton();
      signSideLabel = new javax.swing.JLabel();
      signatureImageCheck = new javax.swing.JCheckBox();
      sellerTitleLabel = new javax.swing.JLabel();
      sellerTitleField = new javax.swing.JTextField();
      sellerTitleExampleLabel = new javax.swing.JLabel();
      sellerTitleNoteLabel = new javax.swing.JLabel();
      prefixPanel = new javax.swing.JPanel();
      otherPanel = new javax.swing.JPanel();
      validityLabel = new javax.swing.JLabel();
      validDaysRadio = new javax.swing.JRadioButton();
      dueDateRadio = new javax.swing.JRadioButton();
      yearCheck = new javax.swing.JCheckBox();
      acceptanceCheck = new javax.swing.JCheckBox();
      acceptanceTextLabel = new javax.swing.JLabel();
      acceptanceTextField = new javax.swing.JTextField();
      prefixLabel = new javax.swing.JLabel();
      numberPrefixField = new javax.swing.JTextField();
      buttonsPanel = new javax.swing.JPanel();
      editButton = new javax.swing.JButton();
      saveButton = new javax.swing.JButton();
      cancelButton = new javax.swing.JButton();

      // Closing the window disposes the dialog without asking. Unsaved edits are simply dropped,
      // because nothing is written until Guardar succeeds.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Configuración de Impresión de Cotizaciones");
      // AbsoluteLayout places each component at the x, y, width, height given in its
      // AbsoluteConstraints, where -1 means the preferred size.
      getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      headerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      headerTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
      headerTextPanel.setLayout(new java.awt.BorderLayout());

      headerTextArea.setFont(new java.awt.Font("Courier", 0, 12));
      headerTextArea.setLineWrap(true);
      headerTextScroll.setViewportView(headerTextArea);

      headerTextPanel.add(headerTextScroll, java.awt.BorderLayout.CENTER);

      headerPanel.add(headerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

      lineSpacingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      headerPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 288, 54, -1));

      firstLineYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      headerPanel.add(firstLineYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 261, 54, -1));

      firstLineLabel.setText("Posición inicio 1a línea(en mm)");
      headerPanel.add(firstLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

      lineSpacingLabel.setText("Distancia vertical entre línea y línea");
      headerPanel.add(lineSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

      firstLineXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      headerPanel.add(firstLineXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 261, 54, -1));

      fontSizeLabel.setText("Tamaño de la letra");
      headerPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

      headerPanel.add(fontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 234, 54, -1));

      headerTitleCheck.setText("Primera línea es título (irá más grande y en negritas)");
      headerTitleCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      headerTitleCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
      headerPanel.add(headerTitleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 315, -1, -1));

      centerLinesCheck.setText("Centrar las líneas del texto entre sí");
      centerLinesCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      centerLinesCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
      headerPanel.add(centerLinesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, -1, -1));

      // Left and right alignment share alignGroup, which is what lets loadSettings choose one by
      // setting only the right radio.
      alignGroup.add(alignLeftRadio);
      alignLeftRadio.setText("izquierdo");
      alignLeftRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      alignLeftRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
      headerPanel.add(alignLeftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 378, -1, -1));

      alignGroup.add(alignRightRadio);
      alignRightRadio.setText("derecho");
      alignRightRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      alignRightRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
      headerPanel.add(alignRightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 378, -1, -1));

      logoCheck.setText("Si hay logo, imprimirlo al costado:");
      logoCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      logoCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
      // Toggling the logo option refreshes the enabling of the alignment and size inputs through
      // onLogoToggled.
      logoCheck.addItemListener(this);
      headerPanel.add(logoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 378, -1, -1));

      logoSizeLabel.setText("en máximas dimensiones:");
      headerPanel.add(logoSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 360, -1, -1));

      headerPanel.add(logoWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 378, 45, -1));

      headerPanel.add(logoHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 378, 45, -1));

      mainTabs.addTab("Parte Superior", headerPanel);

      detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      beforeDetailsPanel.setLayout(new java.awt.BorderLayout());

      beforeDetailsArea.setFont(new java.awt.Font("Courier", 0, 12));
      beforeDetailsArea.setLineWrap(true);
      beforeDetailsScroll.setViewportView(beforeDetailsArea);

      beforeDetailsPanel.add(beforeDetailsScroll, java.awt.BorderLayout.CENTER);

      detailsTabs.addTab("ANTES de Detalles", beforeDetailsPanel);

      afterDetailsPanel.setLayout(new java.awt.BorderLayout());

      afterDetailsArea.setFont(new java.awt.Font("Courier", 0, 12));
      afterDetailsArea.setLineWrap(true);
      afterDetailsScroll.setViewportView(afterDetailsArea);

      afterDetailsPanel.add(afterDetailsScroll, java.awt.BorderLayout.CENTER);

      detailsTabs.addTab("DESPUÉS de Detalles y Totales", afterDetailsPanel);

      leftTotalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      defaultTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto por defecto"));
      defaultTextPanel.setLayout(new java.awt.BorderLayout());

      leftTotalsArea.setFont(new java.awt.Font("Courier", 0, 12));
      leftTotalsArea.setLineWrap(true);
      leftTotalsScroll.setViewportView(leftTotalsArea);

      defaultTextPanel.add(leftTotalsScroll, java.awt.BorderLayout.CENTER);

      leftTotalsPanel.add(defaultTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, 495, 135));

      titleLineCheck.setText("Primera línea del texto es Título");
      leftTotalsPanel.add(titleLineCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

      detailsTabs.addTab("A la IZQUIERDA de Totales", leftTotalsPanel);

      detailsPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 522, 171));

      uppercaseCheck.setText("Imprimir los detalles en MAYÚSCULAS");
      detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, -1, -1));

      itemCodeCheck.setText("Mostrar columna con los CÓDIGOS de ÍTEM");
      detailsPanel.add(itemCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, -1, -1));

      itemNumberCheck.setText("Mostrar columna con los NÚMEROS DE ÍTEM");
      detailsPanel.add(itemNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

      unitsCheck.setText("Mostrar columna con las UNIDADES");
      detailsPanel.add(unitsCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, -1, -1));

      extendedDetailLabel.setText("Si hay detalle extendido:");
      detailsPanel.add(extendedDetailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

      // Both extended-detail radios get listeners, so each switch fires for the radio leaving and
      // the one arriving. The handlers act only on the arriving one.
      annexGroup.add(inDetailRadio);
      inDetailRadio.setText("en el detalle");
      inDetailRadio.addItemListener(this);
      detailsPanel.add(inDetailRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 344, -1, -1));

      annexGroup.add(annexRadio);
      annexRadio.setText("como anexo al final");
      annexRadio.addItemListener(this);
      detailsPanel.add(annexRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 344, -1, -1));

      detailFontSizeLabel.setText("Porte texto de detalles:");
      detailsPanel.add(detailFontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 216, -1, -1));

      // Only three detail sizes are offered. saveSettings parses the selected string, so "08" is
      // stored as 8.
      detailFontSizeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "08", "09", "10" }));
      detailsPanel.add(detailFontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 216, -1, -1));

      detailLogoPlaceLabel.setText("-en que parte mostrarlo:");
      detailsPanel.add(detailLogoPlaceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 351, -1, -1));

      detailLogoLabel.setText("-si va en detalle, la imagen:");
      detailsPanel.add(detailLogoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 378, -1, -1));

      detailImageGroup.add(detailImageLeftRadio);
      detailImageLeftRadio.setText("izquierda de descrip.");
      detailsPanel.add(detailImageLeftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 369, -1, -1));

      detailImageGroup.add(detailImageBelowRadio);
      detailImageBelowRadio.setText("abajo de descrip.");
      detailsPanel.add(detailImageBelowRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 369, -1, -1));

      detailStylePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 1, 5));

      detailStyleGroup.add(mainStyleRadio);
      // Main style is the initial choice, which matches a stored state where both style flags are
      // 0.
      mainStyleRadio.setSelected(true);
      mainStyleRadio.setText("principal");
      detailStylePanel.add(mainStyleRadio);

      detailStyleGroup.add(barStyleRadio);
      barStyleRadio.setText("de barra");
      detailStylePanel.add(barStyleRadio);

      detailStyleGroup.add(clientStyleRadio);
      clientStyleRadio.setText("de cliente");
      detailStylePanel.add(clientStyleRadio);

      detailsPanel.add(detailStylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 252, 270, 36));

      mainTabs.addTab("Detalles y Totales", detailsPanel);

      clientDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      clientDataLabel.setText("Indique si los siguientes datos del cliente se deben desplegar o no :");
      clientDataPanel.add(clientDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 81, -1, -1));

      addressCheck.setText("Dirección");
      clientDataPanel.add(addressCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 135, -1, -1));

      communeCheck.setText("Comuna");
      clientDataPanel.add(communeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 162, -1, -1));

      cityCheck.setText("Ciudad");
      clientDataPanel.add(cityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 189, -1, -1));

      phoneCheck.setText("Fono");
      clientDataPanel.add(phoneCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 216, -1, -1));

      contactNoteLabel.setText("Los datos del contacto se imprimirán si son indicados.");
      clientDataPanel.add(contactNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 315, -1, -1));

      faxCheck.setText("Fax");
      clientDataPanel.add(faxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 243, -1, -1));

      mainTabs.addTab("Datos Cliente", clientDataPanel);

      footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      footerItemsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
      footerItemsPanel.setLayout(new java.awt.BorderLayout());

      footerItemsTable.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {
            
         },
         new String [] {
            "Etiqueta", "Contenido"
         }
      ));
      itemsScroll.setViewportView(footerItemsTable);

      footerItemsPanel.add(itemsScroll, java.awt.BorderLayout.CENTER);

      // Alignment 1 is FlowLayout.CENTER, so the Definir button is centred under the table.
      footerButtonsPanel.setLayout(new java.awt.FlowLayout(1, 5, 1));

      defineButton.setText("Definir...");
      defineButton.addActionListener(this);
      footerButtonsPanel.add(defineButton);

      footerItemsPanel.add(footerButtonsPanel, java.awt.BorderLayout.SOUTH);

      footerPanel.add(footerItemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 225));

      footerInfoLabel.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
      footerPanel.add(footerInfoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

      footerNoteLabel.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
      footerPanel.add(footerNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

      footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 378, 504, -1));

      modeGroup.add(itemSeriesRadio);
      // Item series is the initial footer mode until loadSettings applies the stored one.
      itemSeriesRadio.setSelected(true);
      itemSeriesRadio.setText("Usar una serie de ítems");
      itemSeriesRadio.addItemListener(this);
      footerPanel.add(itemSeriesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

      modeGroup.add(singleLineRadio);
      singleLineRadio.setText("Usar una sola línea de texto");
      singleLineRadio.addItemListener(this);
      footerPanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

      modeLabel.setText("Modalidad :");
      footerPanel.add(modeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

      singleLineHintLabel.setForeground(new java.awt.Color(0, 0, 255));
      singleLineHintLabel.setText("Una sola línea de texto");
      footerPanel.add(singleLineHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

      mainTabs.addTab("Pié de Página", footerPanel);

      generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      fontStylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estilo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      fontStylePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      fontLabel.setText("Tipo de Letra");
      fontStylePanel.add(fontLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

      fontStylePanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

      gridLabel.setText("Cuadriculado");
      fontStylePanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

      // The three labels run from the densest grid to the sparsest, matching the index mapping
      // used in loadSettings and saveSettings.
      gridCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "mucho", "poco", "muy poco" }));
      fontStylePanel.add(gridCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 99, -1));

      generalPanel.add(fontStylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 243, 324, 90));

      paperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hoja", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      paperPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      paperLabel.setText("Porte (mm)");
      paperPanel.add(paperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

      paperWidthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      paperPanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

      paperHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      paperPanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

      adjustLabel.setText("Ajuste X, Y");
      paperPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

      adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      paperPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, 45, -1));

      adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      paperPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 45, -1));

      orientationGroup.add(horizontalRadio);
      horizontalRadio.setText("Horizontal");
      // Both orientation radios have item listeners, and the width/height swap happens in the
      // handler of whichever radio becomes selected.
      horizontalRadio.addItemListener(this);
      paperPanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

      orientationGroup.add(verticalRadio);
      verticalRadio.setText("Vertical");
      verticalRadio.addItemListener(this);
      // The vertical radio is also wired for action events, which actionPerformed sends to
      // onOrientationClicked.
      verticalRadio.addActionListener(this);
      paperPanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

      orientationLabel.setText("Imprimir en Orientación :");
      paperPanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

      printAreaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      paperPanel.add(printAreaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

      printAreaLabel.setText("Porte área impresión(*)");
      paperPanel.add(printAreaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

      generalPanel.add(paperPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 18, 234, 180));

      isoCodeLabel.setText("Si hay que mostrar código ISO indíquelo:");
      generalPanel.add(isoCodeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 360, -1, -1));

      generalPanel.add(isoCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 378, 126, -1));

      printAreaNoteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
      generalPanel.add(printAreaNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

      mainTabs.addTab("General", generalPanel);

      sellerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      sellerPlaceLabel.setText("Indique DONDE desplegar el Vendedor emisor de la Cotización :");
      sellerPanel.add(sellerPlaceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

      sellerPlaceGroup.add(sellerTopRightRadio);
      sellerTopRightRadio.setText("En el recuadro superior derecho como el último campo");
      // Only the top-right placement has a listener, because it is the only placement that changes
      // other controls (the signature side).
      sellerTopRightRadio.addItemListener(this);
      sellerPanel.add(sellerTopRightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 54, -1, -1));

      sellerPlaceGroup.add(sellerBelowAttRadio);
      sellerBelowAttRadio.setText("En la parte de abajo, con un Atte.");
      sellerPanel.add(sellerBelowAttRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 81, -1, -1));

      sellerPlaceGroup.add(sellerBelowAttSignRadio);
      sellerBelowAttSignRadio.setText("En la parte de abajo, con un Atte y espacio para Firma");
      sellerPanel.add(sellerBelowAttSignRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 135, -1, -1));

      sellerPlaceGroup.add(sellerBelowSignRadio);
      sellerBelowSignRadio.setText("En la parte de abajo, con espacio para Firma");
      sellerPanel.add(sellerBelowSignRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 108, -1, -1));

      signSideGroup.add(signLeftRadio);
      signLeftRadio.setText("Izquierda");
      signLeftRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      signLeftRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
      sellerPanel.add(signLeftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 216, -1, -1));

      signSideGroup.add(signRightRadio);
      signRightRadio.setText("Derecha");
      signRightRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      signRightRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
      sellerPanel.add(signRightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 243, -1, -1));

      signSideLabel.setText("Si es con Atte. o espacio para firma, debe ir a la izquierda o la derecha?");
      sellerPanel.add(signSideLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));

      signatureImageCheck.setText("Mostrar imagen de firma del vendedor si hay espacio.");
      sellerPanel.add(signatureImageCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 378, -1, -1));

      sellerTitleLabel.setText("Si va en parte de abajo, puede indicar un cargo que irá junto al nombre del vendedor:");
      sellerPanel.add(sellerTitleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

      sellerPanel.add(sellerTitleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 333, 180, -1));

      sellerTitleExampleLabel.setText("por ej. \"Vendedor\", \"Ejecutivo de Cuentas\", etc.");
      sellerPanel.add(sellerTitleExampleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 315, -1, -1));

      sellerTitleNoteLabel.setText("(se usará sólo si el vendedor no lo tiene indicado en su ficha)");
      sellerPanel.add(sellerTitleNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

      mainTabs.addTab("Vendedor", sellerPanel);

      otherPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      validityLabel.setText("Mostrar Días de Validez o Fecha de Vencimiento?");
      otherPanel.add(validityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

      validityGroup.add(validDaysRadio);
      validDaysRadio.setText("Días de Validez");
      otherPanel.add(validDaysRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 99, -1, -1));

      validityGroup.add(dueDateRadio);
      dueDateRadio.setText("Fecha de Vencimiento");
      otherPanel.add(dueDateRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 126, -1, -1));

      yearCheck.setText("Mostrar el Año junto al número de Cotización.");
      otherPanel.add(yearCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 198, -1, -1));

      acceptanceCheck.setText("Incluir lugar para Aceptación del Cliente (para constituir orden de compra)");
      // Ticking or clearing acceptance refreshes whether the acceptance text can be edited.
      acceptanceCheck.addItemListener(this);
      otherPanel.add(acceptanceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 225, -1, -1));

      acceptanceTextLabel.setText("texto abajo");
      otherPanel.add(acceptanceTextLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 261, -1, -1));

      otherPanel.add(acceptanceTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 261, 297, -1));

      prefixPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      prefixLabel.setText("Prefijo para el correlativo (por defecto)");
      prefixPanel.add(prefixLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, -1, -1));

      prefixPanel.add(numberPrefixField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 18, 63, -1));

      // Added like any other panel, although the constructor hides it right after initComponents
      // returns.
      otherPanel.add(prefixPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 324, 369, 45));

      mainTabs.addTab("Otros", otherPanel);

      contentPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 441));

      buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

      editButton.setText("Modificar");
      editButton.addActionListener(this);
      buttonsPanel.add(editButton);

      saveButton.setText("Guardar");
      saveButton.addActionListener(this);
      buttonsPanel.add(saveButton);

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      buttonsPanel.add(cancelButton);

      contentPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 459, 405, -1));

      getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 495));

      // Sizes the window from the content panel's fixed 585 by 495 area set above.
      pack();
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Matches the source by reference against the registered controls, and any other source is
      // ignored.
      if(e.getSource()==defineButton)
         editFooterItems(e);
      else if(e.getSource() == this.verticalRadio)
         onOrientationClicked(e);
      else if(e.getSource()==editButton)
         startEditing(e);
      else if(e.getSource()==saveButton)
         saveSettings(e);
      else if(e.getSource()==cancelButton)
         cancelEdit(e);
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // Each change in a button group raises one event for the radio that loses selection and one
      // for the radio that gains it. Handlers that check isSelected therefore act once per switch.
      if (e.getSource() == this.logoCheck)
         onLogoToggled(e);
      else if (e.getSource() == inDetailRadio)
         onInDetailSelected(e);
      else if (e.getSource() == annexRadio)
         onAnnexSelected(e);
      else if (e.getSource() == itemSeriesRadio)
         onItemSeriesChanged(e);
      else if (e.getSource() == singleLineRadio)
         onSingleLineChanged(e);
      else if (e.getSource() == horizontalRadio)
         onHorizontalSelected(e);
      else if (e.getSource() == verticalRadio)
         onVerticalSelected(e);
      else if (e.getSource() == sellerTopRightRadio)
         onSellerPlaceChanged(e);
      else if (e.getSource() == acceptanceCheck)
         onAcceptanceChanged(e);
   }

   /**
    * Gets the vertical radio's action events. Its body is empty, so orientation changes are
    * handled entirely by the item handlers.
    */
   private void onOrientationClicked(ActionEvent ae) {

   }

   /**
    * Refreshes the logo-dependent inputs after the checkbox changes, whether the change comes from
    * the user or from loadSettings.
    */
   private void onLogoToggled(ItemEvent ie) {
      updateControlStates();
   }

   /**
    * Choosing top right disables the signature side radios, so the side is first forced to right.
    * Saving then stores signLeft=0 for that placement.
    */
   private void onSellerPlaceChanged(ItemEvent ie) {
      if (this.sellerTopRightRadio.isSelected())
      {
         signRightRadio.setSelected(true);
      }
      // Runs on both selection and deselection of top right, so the side radios are re-enabled as
      // soon as another placement is picked.
      updateControlStates();
   }

   private void onAcceptanceChanged(ItemEvent ie) {
      updateControlStates();
   }

   /**
    * Acts only when item series becomes selected. The matching deselection event on
    * singleLineRadio is ignored by onSingleLineChanged, so the refresh runs once.
    */
   private void onItemSeriesChanged(ItemEvent ie) {
      if (this.itemSeriesRadio.isSelected())
      {
         updateControlStates();
      }
   }

   private void onSingleLineChanged(ItemEvent ie) {
      if (this.singleLineRadio.isSelected())
      {
         this.updateControlStates();
      }
   }

   /**
    * Swapping on entry into vertical mode keeps the sizes matched to the orientation. For example
    * width "279" and height "216" become width "216" and height "279".
    */
   private void onVerticalSelected(ItemEvent ie) {
      if (verticalRadio.isSelected())
      {
         // Holds the width while it is overwritten by the height.
         String temp = paperWidthField.getText();
         paperWidthField.setText(paperHeightField.getText());
         paperHeightField.setText(temp);
      }
      this.updateControlStates();
   }

   /**
    * The mirror of onVerticalSelected. Only the newly selected radio swaps, so one switch gives
    * exactly one swap.
    */
   private void onHorizontalSelected(ItemEvent ie) {
      if (horizontalRadio.isSelected())
      {
         String temp = paperHeightField.getText();
         paperHeightField.setText(paperWidthField.getText());
         paperWidthField.setText(temp);
      }
      this.updateControlStates();
   }
   /**
    * Opens the modal label/content editor on the current items. A null result leaves everything as
    * it was. Otherwise the returned list replaces settings.footerItems right away and the table is
    * redrawn. The change is only stored by a later successful save, and Cancelar discards it by
    * reloading.
    */
   private void editFooterItems(ActionEvent e)
   {
      VObtEtiqConts De=new VObtEtiqConts(this,true,settings.footerItems);
      if(De.get()==null) return;
      settings.footerItems=De.get();
      loadItemsTable();
   }

   /**
    * Discards every unsaved change, including footer items, by fetching the stored settings again.
    * On success the dialog returns to view mode. If the fetch fails, it stays in edit mode with
    * the current values.
    */
   private void cancelEdit(ActionEvent e)
   {
      loadSettings();
   }

   /**
    * Validates the form and copies it into settings, then stores them. Any failed check shows a
    * message and returns, so nothing is sent to the service and the dialog stays in edit mode.
    * Fields assigned before that check, such as isoCode and the logo flags, stay in the in-memory
    * object until the next load replaces it. The free texts are formatted first but assigned only
    * after all checks pass.
    */
   private void saveSettings(ActionEvent e)
   {
      UtilI.commitEdits(this);

      settings.isoCode=isoCodeField.getText();
      // Formatted now and assigned near the end, so that a failed check leaves headerText as
      // loaded.
      String head=Util.formatear(headerTextArea.getText());

      settings.headerTitle=0;
      if(this.headerTitleCheck.isSelected())
         settings.headerTitle=1;
      settings.centerLines=0;
      if(centerLinesCheck.isSelected())
         settings.centerLines=1;
      settings.printLogo=0;
      if(logoCheck.isSelected())
         settings.printLogo=1;
      settings.logoRight=0;
      if(alignRightRadio.isSelected())
         settings.logoRight=1;

      // Sizes are checked only when the logo is printed. Two blank fields pass and become 0, which
      // is the same value stored when the logo is off.
      if(settings.printLogo==1){
         if(validatePositivePair(logoWidthField,
                                 logoHeightField,
                                 "Espacio máximo reservado para el logo"))
            return;
         settings.logoWidth=parseIntField(logoWidthField);
         settings.logoHeight=parseIntField(logoHeightField);
      }else{
         settings.logoHeight=settings.logoWidth=0;
      }

      String det1=Util.formatear(beforeDetailsArea.getText());
      String det2=Util.formatear(afterDetailsArea.getText());
      String det3=Util.formatear(leftTotalsArea.getText());
      // The combo holds padded strings, and Integer.parseInt reads "08" as decimal 8.
      settings.detailFontSize=Integer.parseInt(""
                                       +this.detailFontSizeCombo.getSelectedItem());
      settings.extendedDetailAsAnnex=(annexRadio.isSelected()?1:0);
      settings.detailImageBelow=(detailImageBelowRadio.isSelected()?1:0);

      // This check on lineSpacingField is what lets Integer.parseInt run on the same text further
      // down.
      if(!Validador.esInt(lineSpacingField.getText(),1)){
         UtilI.showWarning(this,"Ingrese una cantidad correcta para interlineado.");
         return ;  
      }

      //---Posición de primera linea
      if(validatePositivePair(firstLineXField,firstLineYField,
                              "Posición de 1a línea del Texto en Esquina"))
         return;
      // Together with the pair check, both coordinates become required. Two blank fields pass
      // validatePositivePair and are stopped here, and one blank field fails the pair check.
      if(! (firstLineXField.getText().length()>0))
      {
         UtilI.showWarning(this,"Debe indicar la posición de la primera línea del Texto "
                 +"en la Esquina.");
         return;
      }
      //---Porte
      if(validatePositivePair(paperWidthField,paperHeightField,"Porte"))
         return;
      // Passing the same field twice checks one optional value: blank passes, and any text must
      // satisfy the same positive-integer test.
      if(validatePositivePair(printAreaField,printAreaField,"Porte área impresión"))
         return;
      //---Ajuste
      if((adjustXField.getText().length()!=0)
         && !Validador.esInt(adjustXField.getText(),-150,+150)){
         UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +X.");
         return;
      }
      // Same rule as X, with a -200 to 200 range.
      if((adjustYField.getText().length()!=0)
         && !Validador.esInt(adjustYField.getText(),-200,+200)){
         UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +Y.");
         return;
      }

      settings.horizontal=0;
      if(horizontalRadio.isSelected())
         settings.horizontal=1;
      // Starts at 0, the top-right code, so the top-right radio needs no branch of its own.
      settings.sellerPlace=0;
      if(sellerBelowAttRadio.isSelected())
         settings.sellerPlace=Units.SELLER_BELOW_ATT;
      else if(sellerBelowSignRadio.isSelected())
         settings.sellerPlace=Units.SELLER_BELOW_SIGN;
      else if(this.sellerBelowAttSignRadio.isSelected())
         settings.sellerPlace=Units.SELLER_BELOW_ATT_SIGN;

      settings.signLeft=0;
      if(this.signLeftRadio.isSelected())
         settings.signLeft=1;

      settings.showSignatureImage=0;
      if(this.signatureImageCheck.isSelected())
         settings.showSignatureImage=1;
      settings.sellerTitle=this.sellerTitleField.getText();
      
      settings.includeAcceptance=0;
      if(acceptanceCheck.isSelected())
         settings.includeAcceptance=1;

      // Each of these fields was either checked above or is blank, and parseIntField reads blank
      // as 0.
      settings.paperWidth=parseIntField(paperWidthField);
      settings.paperHeight=parseIntField(paperHeightField);
      settings.adjustX=parseIntField(adjustXField);
      settings.adjustY=parseIntField(adjustYField);
      // A blank print area is stored as the paper height. This is the same equality that
      // loadSettings turns back into a blank field.
      settings.printArea=(printAreaField.getText().length()!=0)
         ?parseIntField(printAreaField)
         :settings.paperHeight;
      // This mapping mirrors loadSettings: index 0 is 0, 1 is ESTILORAYAS_SOLO1RAYA, and 2 is
      // ESTILORAYAS_NINGUNARAYA.
      if(gridCombo.getSelectedIndex()==0)
         settings.gridStyle=0;
      else if(gridCombo.getSelectedIndex()==1)
         settings.gridStyle=TablaDoc.ESTILORAYAS_SOLO1RAYA;
      else
         settings.gridStyle=TablaDoc.ESTILORAYAS_NINGUNARAYA;
      // Stores the displayed name as it is, so the value comes from the constructor's font list.
      settings.fontName=""+fontCombo.getSelectedItem();
      settings.fontSize=Integer.parseInt(""+fontSizeCombo.getSelectedItem());
      settings.uppercaseDetails=0;
      if(uppercaseCheck.isSelected())
         settings.uppercaseDetails=1;
      // Clears all five client flags in one chained assignment, so only the ticked boxes below set
      // theirs back to 1.
      settings.showAddress=settings.showCommune=settings.showCity=settings.showPhone=settings.showFax=0;
      if(addressCheck.isSelected())
         settings.showAddress=1;
      if(communeCheck.isSelected())
         settings.showCommune=1;
      if(cityCheck.isSelected())
         settings.showCity=1;
      if(phoneCheck.isSelected())
         settings.showPhone=1;
      if(faxCheck.isSelected())
         settings.showFax=1;
      settings.headerText=head;
      settings.firstLineX=parseIntField(firstLineXField);
      settings.firstLineY=parseIntField(firstLineYField);
      // Safe to parse here because of the check on lineSpacingField earlier in this method.
      settings.lineSpacing=Integer.parseInt(lineSpacingField.getText());
      settings.afterDetailsText=det2;
      settings.beforeDetailsText=det1;
      settings.leftTotalsText=det3;
      settings.acceptanceText=acceptanceTextField.getText();
      settings.leftTotalsTitle=0;
      if(titleLineCheck.isSelected())
         settings.leftTotalsTitle=1;

      settings.showItemNumbers=0;
      if(this.itemNumberCheck.isSelected())
         settings.showItemNumbers=1;
      settings.showItemCodes=0;
      if(this.itemCodeCheck.isSelected())
         settings.showItemCodes=1;
      settings.showUnits=0;
      if(this.unitsCheck.isSelected())
         settings.showUnits=1;
      // Main style stores both flags as 0, which loadSettings recognises through their sum being
      // 0.
      settings.barStyle=(barStyleRadio.isSelected()?1:0);
      settings.clientStyle=(clientStyleRadio.isSelected()?1:0);
      settings.footerLine=singleLineField.getText();
      settings.footerSingleLine=0;
      if(singleLineRadio.isSelected())
         settings.footerSingleLine=1;
      // Validity Days or Due Date
      settings.showValidityDays=0;
      if(validDaysRadio.isSelected())
         settings.showValidityDays=1;
      settings.showYear=0;
      if(yearCheck.isSelected())
         settings.showYear=1;
      settings.numberPrefix=numberPrefixField.getText();

      // The completed object goes to the service. On failure the error is shown and the dialog
      // stays in edit mode, so the user can retry or cancel.
      try
      {
         AppContext.CatalogService.saveQuoteSettings(AppContext.Session,settings);
      }
      catch(Exception x)
      {
         UtilI.showError(this,x);
         return;
      }
      // View mode is entered only after the service call returns without an exception.
      mode=2;
      updateControlStates();
   }

   /**
    * Returns true when it has shown an error and the caller must stop. Two blank fields pass. If
    * either field has text, both must pass Validador.esInt with 1, as the "enteros positivos"
    * message states. For example "210" with a blank partner fails and returns true.
    */
   private boolean validatePositivePair(JTextField aField,JTextField bField,String message)
   {
      if((aField.getText().length()!=0)
         || (bField.getText().length()!=0)){
         if(!Validador.esInt(aField.getText(),1)
            || !Validador.esInt(bField.getText(),1)){
            UtilI.showError(this,"Deben haber enteros positivos en "+message);
            return true;
         }
      }
      return false;
   }

   /**
    * Reads blank as 0 and otherwise uses Integer.parseInt, which throws NumberFormatException on
    * non-numeric text. Callers validate the field first.
    */
   private int parseIntField(JTextField aField)
   {
      if(aField.getText().length()==0)
         return 0;
      else
         return Integer.parseInt(aField.getText());
   }

   /**
    * Shows 0 as blank, the inverse of parseIntField. A value of 0 becomes "" and is saved back as
    * 0.
    */
   private void setIntField(JTextField aField,int value)
   {
      if(value==0){
         aField.setText("");
      }else{
         aField.setText(""+value);
      }
   }

   /**
    * Unlocks the inputs. Nothing is reloaded or copied, so the controls keep what loadSettings put
    * there.
    */
   private void startEditing(ActionEvent ae)
   {
      mode=4;
      updateControlStates();
   }

   /**
    * Refreshes only when the radio becomes selected, so that the detail-image radios are enabled
    * again.
    */
   private void onInDetailSelected(ItemEvent ie) {
      if (inDetailRadio.isSelected())
      {
         updateControlStates();
      }
   }

   /**
    * Refreshes only on selection, which disables the detail-image radios, since images do not go
    * in the detail when the extended detail is an annex.
    */
   private void onAnnexSelected(ItemEvent ie) {
      if (annexRadio.isSelected())
      {
         updateControlStates();
      }
   }

}
