/*
 * Shows the default sales receipt type and a set of receipt-entry switches read from
 * AppContext.CatalogService, and lets the user edit and save them. The constructor builds the
 * form, hides one checkbox, loads the values and shows the window. A mode field moves between
 * viewing and editing, and updateEnabled derives every control's enabled state from it. Guardar
 * converts the controls to 0/1 ints and a receipt type code, rejects one invalid combination and
 * sends everything in one call. Cancelar reloads the stored values.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.UtilI;

public class ReceiptOptionsDialog extends javax.swing.JDialog implements ActionListener
{   public ReceiptOptionsDialog(javax.swing.JFrame parent, boolean modal)
    {   super(parent,modal); initComponents();
        // The hidden checkbox is still filled by loadSettings and still sent by onSave, so its
        // stored value is written back unchanged on every save.
        qtyProductModeCheck.setVisible(false);
        loadSettings();
        UtilI.showWindow(this);
    }

    private void loadSettings()
    {   int swPermitirOmitirCli, swNoPedirCliente, tipoDTE;
        try
        {   swPermitirOmitirCli=AppContext.CatalogService.getAllowSkipClient(AppContext.Session);
            swNoPedirCliente=AppContext.CatalogService.getSkipClientScreen(AppContext.Session);
            tipoDTE=AppContext.CatalogService.getDefaultReceiptType(AppContext.Session);
            confirmPaymentCheck.setSelected(AppContext.CatalogService.getIntSetting(
                    AppContext.Session, "confirmarCPBV") == 1);

            confirmChannelCheck.setSelected(AppContext.CatalogService.getIntSetting(
                    AppContext.Session, "confirmarCanalVentaB") == 1);

            requireChannelCheck.setSelected(AppContext.CatalogService.getIntSetting(
                    AppContext.Session, "indicarCanalVentaB") == 1);

            quickCodeCheck.setSelected(AppContext.CatalogService.getQuickCodeMode(AppContext.Session) == 1);
            warnNoStockCheck.setSelected(AppContext.CatalogService.getIntSetting(AppContext.Session, 
                    "mostrarAvisoSinStockEnPasoDetallesB")==1);
            askProductFirstCheck.setSelected(AppContext.CatalogService.getIntSetting(AppContext.Session, 
                    "pedirProductoPrimeroBV")==1);
            showPricesCheck.setSelected(AppContext.CatalogService.getIntSetting(AppContext.Session, 
                    "mostrarPreciosAlBuscarPOSB")==1);
            qtyProductModeCheck.setSelected(AppContext.CatalogService.getIntSetting(AppContext.Session, 
                    "modalidadCantYProdB")==1);
            warnUnpaidCheck.setSelected(AppContext.CatalogService.getIntSetting(AppContext.Session, 
                    "avisarAlTerminarSinPagoBV")==1);
            printTicketCheck.setSelected(AppContext.CatalogService.getIntSetting(AppContext.Session, 
                    "imprimirComoTicketBV")==1);
        }catch (Exception ex){UtilI.showError(this,ex); return;}
        allowSkipClientCheck.setSelected(swPermitirOmitirCli==1);
        skipClientScreenCheck.setSelected(swNoPedirCliente==1);
        // The three known codes select their own radio, and every other value falls through to the
        // electronic exempt option. For example, BOLETA_EXENTA_ELECT selects exemptElectRadio, and
        // so does any unrecognised code.
        if (tipoDTE == DocumentTypes.BOLETA_IVA_INC)
            vatIncludedRadio.setSelected(true);
        else if (tipoDTE == DocumentTypes.BOLETA_EXENTA)
            exemptRadio.setSelected(true);
        else if (tipoDTE == DocumentTypes.BOLETA_IVA_INC_ELECT)
            vatElectRadio.setSelected(true);
        else exemptElectRadio.setSelected(true);
        // Only reached after a full load, so a failed reload leaves the mode as it was: initial
        // with everything disabled on first open, or editing after Cancelar.
        mode=MODE_VIEWING; updateEnabled();
    }

    /**
     * Each radio is disabled separately, because the ButtonGroup has no enabled state of its own.
     */
    private void updateEnabled()
    {   allowSkipClientCheck.setEnabled(mode==MODE_EDITING);
        skipClientScreenCheck.setEnabled(mode==MODE_EDITING);
        confirmPaymentCheck.setEnabled(mode==MODE_EDITING);
        confirmChannelCheck.setEnabled(mode==MODE_EDITING);
        requireChannelCheck.setEnabled(mode==MODE_EDITING);
        quickCodeCheck.setEnabled(mode==MODE_EDITING);
        warnNoStockCheck.setEnabled(mode==MODE_EDITING);
        askProductFirstCheck.setEnabled(mode==MODE_EDITING);
        showPricesCheck.setEnabled(mode==MODE_EDITING);
        qtyProductModeCheck.setEnabled(mode==MODE_EDITING);
        warnUnpaidCheck.setEnabled(mode==MODE_EDITING);
        printTicketCheck.setEnabled(mode==MODE_EDITING);
        vatIncludedRadio.setEnabled(mode==MODE_EDITING);
        exemptRadio.setEnabled(mode==MODE_EDITING);
        vatElectRadio.setEnabled(mode==MODE_EDITING);
        exemptElectRadio.setEnabled(mode==MODE_EDITING);

        editButton.setEnabled(mode==MODE_VIEWING);
        saveButton.setEnabled(mode==MODE_EDITING);
        cancelButton.setEnabled(mode==MODE_EDITING);
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        // The group keeps the four receipt type radios mutually exclusive. None is selected until
        // loadSettings picks one, so a failed first load leaves all four clear.
        receiptTypeGroup = new javax.swing.ButtonGroup();
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        receiptTypePanel = new JPanel();
        vatIncludedRadio = new JRadioButton();
        exemptRadio = new JRadioButton();
        vatElectRadio = new JRadioButton();
        exemptElectRadio = new JRadioButton();
        skipClientScreenCheck = new JCheckBox();
        allowSkipClientCheck = new JCheckBox();
        confirmPaymentCheck = new JCheckBox();
        confirmChannelCheck = new JCheckBox();
        requireChannelCheck = new javax.swing.JCheckBox();
        quickCodeCheck = new JCheckBox();
        warnNoStockCheck = new JCheckBox();
        askProductFirstCheck=new JCheckBox();
        showPricesCheck=new JCheckBox();
        qtyProductModeCheck=new JCheckBox();
        warnUnpaidCheck=new JCheckBox();
        printTicketCheck=new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Boletas de Venta");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(
                java.awt.FlowLayout.CENTER, 10, 5));

        editButton.addActionListener(this);
        editButton.setText("Modificar");
        buttonPanel.add(editButton);

        saveButton.addActionListener(this);
        saveButton.setText("Guardar");
        buttonPanel.add(saveButton);

        cancelButton.addActionListener(this);
        cancelButton.setText("Cancelar");
        buttonPanel.add(cancelButton);

        // Positions are absolute pixels. The option checkboxes sit 27 px apart, from y=135 down to
        // 432. The button panel is at 477 and the main panel is 522 high, so a new option needs
        // those three values moved down.
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 477, 324, 36));

        receiptTypePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, 
                "Tipo de Boleta por defecto", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
                javax.swing.border.TitledBorder.DEFAULT_POSITION, 
                new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        receiptTypePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Zero border and margin on the first two radios keep their text aligned with the fixed
        // coordinates in the titled panel.
        receiptTypeGroup.add(vatIncludedRadio);
        vatIncludedRadio.setText("c/IVA Inc.");
        vatIncludedRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        vatIncludedRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        receiptTypePanel.add(vatIncludedRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        receiptTypeGroup.add(exemptRadio);
        exemptRadio.setText("EXENTA");
        exemptRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        exemptRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        receiptTypePanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 36, -1, -1));

        receiptTypeGroup.add(vatElectRadio);
        vatElectRadio.setText("c/IVA Inc.Elect.");
        receiptTypePanel.add(vatElectRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 63, -1, -1));

        receiptTypeGroup.add(exemptElectRadio);
        exemptElectRadio.setText("EXENTA Elect.");
        receiptTypePanel.add(exemptElectRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 63, -1, -1));

        mainPanel.add(receiptTypePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 270, 99));

        skipClientScreenCheck.setText("Saltar pantalla de selecci\u00f3n de CLIENTE");
        mainPanel.add(skipClientScreenCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        allowSkipClientCheck.setText("Permitir OMITIR CLIENTE");
        mainPanel.add(allowSkipClientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        confirmPaymentCheck.setText("Obligar a confirmar Condici\u00f3n de Pago");
        mainPanel.add(confirmPaymentCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        confirmChannelCheck.setText("Obligar a confirmar Canal de Venta");
        mainPanel.add(confirmChannelCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, -1, -1));

        requireChannelCheck.setText("Obligar a indicar Canal de Venta");
        mainPanel.add(requireChannelCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

        quickCodeCheck.setText("Usar Modalidad Campo C\u00f3digo R\u00e1pido");
        mainPanel.add(quickCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));

        warnNoStockCheck.setText("Detallar falta de Stock al terminar de agregar detalles");
        mainPanel.add(warnNoStockCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

        askProductFirstCheck.setText("Al agregar detalle, preguntar Producto primero");
        mainPanel.add(askProductFirstCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, -1, -1));

        showPricesCheck.setText("Mostrar Precios al Buscar Producto/Servicio");
        mainPanel.add(showPricesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 378, -1, -1));

        qtyProductModeCheck.setText("Usar Modalidad Cantidad y Producto");
        // This hidden checkbox takes the 297 slot between quickCodeCheck at 270 and
        // warnNoStockCheck at 324, so the visible form shows a gap there.
        mainPanel.add(qtyProductModeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

        warnUnpaidCheck.setText("Avisar si uno termina sin registrar Pago");
        mainPanel.add(warnUnpaidCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 405, -1, -1));

        printTicketCheck.setText("Imprimir como TICKET");
        mainPanel.add(printTicketCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 432, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 324, 522));

        pack();
    }//GEN-END:initComponents

    /**
     * Every button registers this dialog as its listener, so the event source picks the handler.
     */
    @Override
	public void actionPerformed(ActionEvent evt)
    {   if (evt.getSource()==editButton) onEdit(evt);
        else if (evt.getSource()==saveButton) onSave(evt);
        else if (evt.getSource()==cancelButton) onCancel(evt);
    }

    /**
     * Reloading from the service discards all unsaved edits, including an invalid combination that
     * onSave rejected.
     */
    private void onCancel(ActionEvent evt)
    {   loadSettings();
    }

    private void onSave(ActionEvent evt)
    {   int idSwPerOmitirCliente=0, idNoPedirCliente=0, valorTipoDTE;
        if (allowSkipClientCheck.isSelected()) idSwPerOmitirCliente= 1;
        if (skipClientScreenCheck.isSelected()) idNoPedirCliente= 1;
        // BOLETA_IVA_INC is the starting value, so it is sent both when vatIncludedRadio is
        // selected and when no radio is selected.
        valorTipoDTE= DocumentTypes.BOLETA_IVA_INC;
        if (exemptRadio.isSelected()) valorTipoDTE= DocumentTypes.BOLETA_EXENTA;
        else if (vatElectRadio.isSelected()) 
            valorTipoDTE= DocumentTypes.BOLETA_IVA_INC_ELECT;
        else if (exemptElectRadio.isSelected()) 
            valorTipoDTE= DocumentTypes.BOLETA_EXENTA_ELECT;

        // Skipping the client screen requires that the client may be omitted. The combination
        // skip=1 with allow=0 is rejected, while allow=1 with skip=1, or skip=0 with either value,
        // goes ahead. A rejection returns before any service call and leaves the dialog in editing
        // mode.
        if (idNoPedirCliente == 1 && idSwPerOmitirCliente == 0)
        {   UtilI.showError(this, "No puede saltar la pantalla del cliente si \u00e9ste no "+
                  "puede omitirse.");
            return;
        }
    
        // Each remaining checkbox becomes a separate int flag, 1 when checked and 0 otherwise.
        int swConfirmCPBV= 0, swPedirCanalB=0, swConfirmCanalB= 0, swQuickCode=0;
        int swNoDarAvisoSiSinStock=0, swPedirProductoPrimero=0, 
                swMostrarPrecios= 0, swQtyProdMode= 0, swAvisarSiSinPago= 0, 
                swImprimirComoTicket= 0;
        
        if (confirmPaymentCheck.isSelected()) swConfirmCPBV= 1;
        if (confirmChannelCheck.isSelected()) swConfirmCanalB= 1;
        if (requireChannelCheck.isSelected()) swPedirCanalB= 1;
        if (quickCodeCheck.isSelected()) swQuickCode= 1;
        if (warnNoStockCheck.isSelected()) swNoDarAvisoSiSinStock= 1;
        if (askProductFirstCheck.isSelected()) swPedirProductoPrimero= 1;
        if (showPricesCheck.isSelected()) swMostrarPrecios= 1;
        if (qtyProductModeCheck.isSelected()) swQtyProdMode= 1;
        if (warnUnpaidCheck.isSelected()) swAvisarSiSinPago= 1;
        if (printTicketCheck.isSelected()) swImprimirComoTicket= 1;
        
        // Arguments are positional and must follow the service's parameter order. swPedirCanalB,
        // from requireChannelCheck, goes before swConfirmCanalB, from confirmChannelCheck, which
        // is the reverse of the order the checkboxes are read above.
        try
        {   AppContext.CatalogService.saveReceiptOptions(AppContext.Session, 
                    idSwPerOmitirCliente,
                    idNoPedirCliente,
                    valorTipoDTE,
                    swConfirmCPBV, 
                    swPedirCanalB, 
                    swConfirmCanalB, 
                    swQuickCode,
                    swNoDarAvisoSiSinStock,
                    swPedirProductoPrimero,
                    swMostrarPrecios,
                    swQtyProdMode, 
                    swAvisarSiSinPago, 
                    swImprimirComoTicket);
        }catch (Exception ex){UtilI.showError(this,ex); return;}

        // After a successful save the controls are not reloaded, so they keep showing exactly what
        // was sent.
        mode=MODE_VIEWING; updateEnabled();
    }

    private void onEdit(ActionEvent evt)
    {   mode=MODE_EDITING; updateEnabled();}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup receiptTypeGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JCheckBox warnUnpaidCheck;
    private javax.swing.JCheckBox warnNoStockCheck;
    private javax.swing.JCheckBox quickCodeCheck;
    private javax.swing.JCheckBox confirmPaymentCheck;
    private javax.swing.JCheckBox confirmChannelCheck;
    private javax.swing.JCheckBox printTicketCheck;
    private javax.swing.JCheckBox requireChannelCheck;
    private javax.swing.JCheckBox qtyProductModeCheck;
    private javax.swing.JCheckBox showPricesCheck;
    private javax.swing.JCheckBox allowSkipClientCheck;
    private javax.swing.JCheckBox askProductFirstCheck;
    private javax.swing.JCheckBox skipClientScreenCheck;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel receiptTypePanel;
    private javax.swing.JRadioButton vatIncludedRadio;
    private javax.swing.JRadioButton vatElectRadio;
    private javax.swing.JRadioButton exemptRadio;
    private javax.swing.JRadioButton exemptElectRadio;
    // End of variables declaration//GEN-END:variables

    private int mode= MODE_INITIAL;
    /**
     * The mode values are only compared with ==, never combined.
     */
    private final static int MODE_INITIAL= 1;
    private final static int MODE_VIEWING= 2;
    private final static int MODE_EDITING= 4;
}
