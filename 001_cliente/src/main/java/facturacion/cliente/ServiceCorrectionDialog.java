/*
 * Replaces the product on one document line with a different service through a single server call.
 * The constructor shows the current product's code and description. The user then picks a
 * replacement through ServiceSearchDialog, chooses whether the description changes too, and
 * presses CONFIRMAR, which calls AppContext.DataAccess.changePurchaseProduct. updateControls reads
 * newService and confirmed so the steps open in order: first only the service picker, then the
 * yes/no choice and confirm, and after a successful confirmation nothing. Callers read the outcome
 * afterwards through isConfirmed, getNewService and isAlsoModifyDescription.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import reutil.Util;
import reutil.UtilI;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.Product2;

/**
 * Permite reemplazar el servicio referido en un documento por un servicio definitivo
 */
public class ServiceCorrectionDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{
    /**
     * Becomes true only after changePurchaseProduct returns without throwing. From then on
     * updateControls disables every input, so one dialog submits the correction at most once.
     */
    private boolean   confirmed = false;
    /**
     * Null until the user picks a product whose id differs from the line's current product.
     * Another pick can replace it until the correction is confirmed.
     */
    private Product2  newService;
    /**
     * Copied from the SÍ/NO choice when CONFIRMAR is pressed and before the server call, so it
     * holds that choice even if the call fails.
     */
    private boolean   alsoModifyDescription;
    /**
     * Line being corrected. It supplies the productId that is shown and compared against, plus the
     * series, numero, lineType and sourceId that identify the line to the server.
     */
    private DocumentLine referredService;

    
    
    
    /** Creates new form ServiceCorrectionDialog */
    public ServiceCorrectionDialog(JDialog owner, boolean modal, DocumentLine referredService)
    {
        super(owner, modal);
        // Built first, so the code and description fields exist before they are filled below.
        initComponents();

        this.referredService = referredService;

        // Cargar datos del servicio actual
        try {
            // The current code and description are looked up by productId rather than read from
            // the line. If either lookup throws, the error is shown and the dialog disposes itself
            // without being displayed.
            currentCodeField.setText(AppContext.CatalogService.getCode(
                                                                AppContext.Session,
                                                                referredService.productId));
            currentDescriptionArea.setText(Util.toDisplayText(
                                                 AppContext.CatalogService.getDescription(
                                                                AppContext.Session,
                                                                referredService.productId)));
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        
        updateControls();

        // Centrar ventana
        UtilI.showWindow(this);
    }
    
    
    
    
    private void updateControls()
    {
        // With nothing selected only the picker works. Once newService is set and nothing is
        // confirmed, all four controls are enabled.
        selectServiceButton.setEnabled(!confirmed);
        confirmButton.setEnabled(!confirmed && newService != null);
        yesOption.setEnabled(!confirmed && newService != null);
        noOption.setEnabled(!confirmed && newService != null);
    }
        
    
            
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        radioGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        currentServicePanel = new javax.swing.JPanel();
        currentCodeLabel = new javax.swing.JLabel();
        currentDescriptionLabel = new javax.swing.JLabel();
        currentCodeField = new javax.swing.JTextField();
        currentDescriptionScroll = new javax.swing.JScrollPane();
        currentDescriptionArea = new javax.swing.JTextArea();
        confirmLabel = new javax.swing.JLabel();
        confirmButton = new javax.swing.JButton();
        finalServicePanel = new javax.swing.JPanel();
        finalCodeLabel = new javax.swing.JLabel();
        finalDescriptionLabel = new javax.swing.JLabel();
        finalCodeField = new javax.swing.JTextField();
        finalDescriptionScroll = new javax.swing.JScrollPane();
        finalDescriptionArea = new javax.swing.JTextArea();
        noteLabelLine1 = new javax.swing.JLabel();
        noteLabelLine2 = new javax.swing.JLabel();
        selectOtherLabel = new javax.swing.JLabel();
        modifyDescriptionLabel = new javax.swing.JLabel();
        noOption = new javax.swing.JRadioButton();
        yesOption = new javax.swing.JRadioButton();
        selectServiceButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Corrección de Servicio referido");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setPreferredSize(new java.awt.Dimension(180, 200));
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        currentServicePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Servicio referido actualmente", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        currentServicePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        currentCodeLabel.setText("Código");
        currentServicePanel.add(currentCodeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        currentDescriptionLabel.setText("Descripción");
        currentServicePanel.add(currentDescriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        currentCodeField.setEditable(false);
        currentServicePanel.add(currentCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 108, -1));

        currentDescriptionArea.setColumns(20);
        currentDescriptionArea.setEditable(false);
        currentDescriptionArea.setRows(3);
        currentDescriptionScroll.setViewportView(currentDescriptionArea);

        currentServicePanel.add(currentDescriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, 378, 54));

        mainPanel.add(currentServicePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 486, 117));

        confirmLabel.setForeground(new java.awt.Color(0, 0, 255));
        confirmLabel.setText("3.- CONFIRMAR");
        mainPanel.add(confirmLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        confirmButton.setText("CONFIRMAR");
        confirmButton.addActionListener(this);

        mainPanel.add(confirmButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 405, -1, -1));

        finalServicePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Servicio definitivo", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        finalServicePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        finalCodeLabel.setText("Código");
        finalServicePanel.add(finalCodeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        finalDescriptionLabel.setText("Descripción");
        finalServicePanel.add(finalDescriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        finalCodeField.setEditable(false);
        finalServicePanel.add(finalCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 108, -1));

        finalDescriptionArea.setColumns(20);
        finalDescriptionArea.setEditable(false);
        finalDescriptionArea.setRows(3);
        finalDescriptionScroll.setViewportView(finalDescriptionArea);

        finalServicePanel.add(finalDescriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, 378, 54));

        mainPanel.add(finalServicePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, 486, 117));

        noteLabelLine1.setText("(Si NO modifica la descripción, de todas formas para efectos de");
        mainPanel.add(noteLabelLine1, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 342, -1, -1));

        noteLabelLine2.setText("la estadística de ventas, el servicio que se considera es el definitivo.)");
        mainPanel.add(noteLabelLine2, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 360, -1, -1));

        selectOtherLabel.setForeground(new java.awt.Color(0, 0, 255));
        selectOtherLabel.setText("1.- SELECCIONAR OTRO SERVICIO");
        mainPanel.add(selectOtherLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));

        modifyDescriptionLabel.setForeground(new java.awt.Color(0, 0, 255));
        modifyDescriptionLabel.setText("2.- MODIFICAR DESCRIPCIÓN TAMBIÉN?");
        modifyDescriptionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        modifyDescriptionLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        mainPanel.add(modifyDescriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

        // The group makes SÍ and NO mutually exclusive. NO starts selected, so the description is
        // kept unless the user picks SÍ.
        radioGroup.add(yesOption);
        yesOption.setText("SÍ");
        mainPanel.add(yesOption, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 315, -1, -1));

        radioGroup.add(noOption);
        noOption.setSelected(true);
        noOption.setText("NO");
        mainPanel.add(noOption, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 315, -1, -1));

        selectServiceButton.setText("Servicio...");
        selectServiceButton.addActionListener(this);

        mainPanel.add(selectServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 270, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 450));

        pack();
        // </editor-fold>
    }

    /** Manejar eventos desencadenados por los elementos visuales */
    public void actionPerformed(ActionEvent ev)
    {
        // Handlers are chosen by comparing the event source by identity; only the confirm and
        // service buttons are handled.
        if (ev.getSource() == confirmButton)
            confirmService(ev);
        else if (ev.getSource() == selectServiceButton)
            selectService(ev);

    }

    
    /** Aca solo para cumplir con la interface */
    public void windowActivated(WindowEvent e)
    {
    }
    
    public void windowClosed(WindowEvent e) 
    {
    }
    
    public void windowClosing(WindowEvent e)
    {
        // Only this dialog's own closing event hides and disposes it.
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
        
    
    private void closeDialog(WindowEvent e)
    {
        setVisible(false);
        // Hides the dialog and releases its window resources; confirmed and newService keep their
        // values for the getters.
        dispose();
    }

    
    
    
    private void confirmService(ActionEvent ev)
    {
        // Backs up updateControls, which already keeps confirmButton disabled until a service is
        // chosen.
        if (newService == null)
        {
            UtilI.showWarning(this, "Indique el servicio definitivo.");
            return;
        }
        
        alsoModifyDescription = yesOption.isSelected();

        // Identificar el documento referido
        CreditNote creditNote = new CreditNote();
        // The CreditNote only carries the series, number and type that identify the document
        // holding the line; no other field is set here.
        creditNote.series  = referredService.series;
        creditNote.number  = referredService.numero;
        creditNote.type    = referredService.lineType;

        String result;
        try {
            // If this call throws, confirmed stays false and the controls stay enabled, so the
            // user can try again.
            result = AppContext.DataAccess.changePurchaseProduct(
                                                 AppContext.Session,
                                                 creditNote,
                                                 referredService.sourceId,
                                                 newService.id,
                                                 alsoModifyDescription, // si ajustar descripción
                                                 false);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // A non-null string from the server is shown as an informational message; null shows
        // nothing.
        if (result != null)
            UtilI.showMessage(this, result);

        confirmed = true;
        updateControls();
    }
    

    

    
    private void selectService(ActionEvent ev)
    {
        // Seleccionar el servicio definitivo
        ServiceSearchDialog dlgSearch = new ServiceSearchDialog(this, true);
        // A null result means the search closed without a choice; any earlier selection stays.
        if (dlgSearch.getResult() == null)
            return;

        Product2 prod = dlgSearch.getResult();
        
        // Choosing the product already on the line is refused, so newService never has the current
        // id. For example, with productId 42 on the line, picking product 42 only shows a warning.
        if (prod.id == referredService.productId)
        {
            UtilI.showWarning(this, "Ha seleccionado el mismo servicio que ya está referenciado.");
            return;
        }
        
        // Stored before the code lookup, so a lookup failure still keeps the selection and enables
        // confirm; only the code field then lacks the new code.
        this.newService = prod;

        // Mostrar datos del nuevo servicio
        try {
            finalCodeField.setText(AppContext.CatalogService.getCode(AppContext.Session, prod.id));
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
        }
        // The description shown comes from the picked product itself, not from the catalog service
        // used for the code.
        finalDescriptionArea.setText(Util.toDisplayText(prod.longDescription));

        updateControls();
    }
    

    /** Indica si fue confirmada la corrección */
    public boolean isConfirmed()
    {
        // True only after changePurchaseProduct returned without throwing.
        return this.confirmed;
    }

    
    /** Obtiene el servicio definitivo seleccionado */
    public Product2 getNewService()
    {
        // Can be non-null while isConfirmed is false, if a service was picked but never confirmed
        // or the server call failed.
        return this.newService;
    }

    
    /** Indica si durante la corrección se actualizará también la descripción */
    public boolean isAlsoModifyDescription()
    {
        // False until CONFIRMAR is pressed with a service selected. It is set even when the server
        // call that follows fails, so check isConfirmed first.
        return this.alsoModifyDescription;
    }
    
    
    
    
// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
// Variables declaration
private javax.swing.JButton confirmButton;
private javax.swing.JLabel confirmLabel;
private javax.swing.JTextField currentCodeField;
private javax.swing.JLabel currentCodeLabel;
private javax.swing.JTextArea currentDescriptionArea;
private javax.swing.JLabel currentDescriptionLabel;
private javax.swing.JScrollPane currentDescriptionScroll;
private javax.swing.JPanel currentServicePanel;
private javax.swing.JTextField finalCodeField;
private javax.swing.JLabel finalCodeLabel;
private javax.swing.JTextArea finalDescriptionArea;
private javax.swing.JLabel finalDescriptionLabel;
private javax.swing.JScrollPane finalDescriptionScroll;
private javax.swing.JPanel finalServicePanel;
private javax.swing.JPanel mainPanel;
private javax.swing.JLabel modifyDescriptionLabel;
private javax.swing.JRadioButton noOption;
private javax.swing.JLabel noteLabelLine1;
private javax.swing.JLabel noteLabelLine2;
private javax.swing.ButtonGroup radioGroup;
private javax.swing.JLabel selectOtherLabel;
private javax.swing.JButton selectServiceButton;
private javax.swing.JRadioButton yesOption;
// End of variables declaration
    // </editor-fold>
}
