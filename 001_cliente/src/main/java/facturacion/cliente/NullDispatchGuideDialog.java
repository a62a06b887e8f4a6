/*
 * Marks a dispatch guide, normal or electronic, as null in one of two ways: it registers a new
 * guide number directly as null, or it looks up an existing guide and annuls it after a permission
 * check and a confirmation. The constructor sets the emission date and branch, takes the default
 * document type from the catalog service and sizes the dialog. The new/existing radios then drive
 * adjustLayout, which shows or hides the extra-data panel. Pressing Enter in the number field or
 * clicking the register button both end in registerGuide. registerGuide reads the radios, the
 * number, emissionDate and branch, and calls the data layer.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own buttons, the number field and all four radios, and dispatches each event by
 * its source.
 */
public class NullDispatchGuideDialog extends javax.swing.JDialog implements ActionListener, ItemListener {

    

    /**
     * Builds the components, then sets state before any action can read it. If the catalog call
     * fails, the error is shown and the dialog is disposed before it is ever displayed.
     */
    public NullDispatchGuideDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The emission date and branch are set here, so registerGuide never reads them unset.
        emissionDate = new reutil.Fecha();
        emissionDateField.setText("" + emissionDate);

        branch = DocumentTypes.defaultBranch;
        branchField.setText(branch.nombre);

        // If the default type matches neither constant, no type radio is selected and
        // registerGuide falls back to the normal dispatch guide, since only the electronic radio
        // is tested there.
        int docType;
        try {
            docType = AppContext.CatalogService.getDefaultDispatchGuideType(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        if (docType == DocumentTypes.DISPATCH_GUIDE) normalRadio.setSelected(true);
        else if (docType == DocumentTypes.ELECTRONIC_DISPATCH_GUIDE) electronicRadio.setSelected(true);

        // initComponents selects existingRadio before it attaches that radio's listener, so no
        // item event sets the layout; this call sizes the dialog for the existing-guide case.
        adjustLayout();

        guideNumberField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Moves the register button and resizes the dialog so the button sits below whatever is
     * visible. With newRadio selected, the details panel (y 234, height 99, ending at 333) is
     * shown and the button goes to y 360 in a 432-high dialog. Otherwise the panel is hidden and
     * both values drop by 135, to y 225 and height 297, just below the guide-number row at y 189.
     */
    private void adjustLayout() {
        detailsPanel.setVisible(newRadio.isSelected());

        if (newRadio.isSelected()) {
            // AbsoluteLayout takes a component's position only through add, so the button is
            // removed and added again with the new constraints.
            mainPanel.remove(registerButton);
            mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(0 + 153, 360, -1, -1));
            setSize(getWidth(), 432);
        } else {
            mainPanel.remove(registerButton);
            mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(0 + 153, 225 , -1, -1));
            setSize(getWidth(), 297);
        }
    }

    /**
     * Creates every control and places it at fixed AbsoluteLayout coordinates, registers this
     * dialog as the listener, and puts the radios into two button groups so each pair allows only
     * one choice.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        documentTypeGroup = new javax.swing.ButtonGroup();
        newOrExistingGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        guideNumberLabel = new javax.swing.JLabel();
        guideNumberField = new javax.swing.JTextField();
        registerButton = new javax.swing.JButton();
        documentTypeLabel = new javax.swing.JLabel();
        normalRadio = new javax.swing.JRadioButton();
        electronicRadio = new javax.swing.JRadioButton();
        detailsPanel = new javax.swing.JPanel();
        branchLabel = new javax.swing.JLabel();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        emissionDateButton = new javax.swing.JButton();
        emissionDateField = new javax.swing.JTextField();
        emissionDateLabel = new javax.swing.JLabel();
        extraDataLabel = new javax.swing.JLabel();
        newOrExistingLabel = new javax.swing.JLabel();
        newRadio = new javax.swing.JRadioButton();
        existingRadio = new javax.swing.JRadioButton();
        identifyLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Guía de Despacho Nula");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        guideNumberLabel.setText("N°Guía Despacho");
        mainPanel.add(guideNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 189, -1, -1));

        guideNumberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        guideNumberField.addActionListener(this);

        mainPanel.add(guideNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 189, 90, -1));

        registerButton.setText("Registrar");
        registerButton.addActionListener(this);

        mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 360, -1, -1));

        documentTypeLabel.setText("Tipo Documento");
        mainPanel.add(documentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 117, -1, -1));

        documentTypeGroup.add(normalRadio);
        normalRadio.setText("Normal");
        normalRadio.addItemListener(this);

        mainPanel.add(normalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, -1, -1));

        documentTypeGroup.add(electronicRadio);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);

        mainPanel.add(electronicRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 144, -1, -1));

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        branchLabel.setText("Sucursal");
        detailsPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 63, -1, -1));

        // Read-only, so the branch changes only through pickBranch.
        branchField.setEditable(false);
        detailsPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 162, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        detailsPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 63, -1, -1));

        emissionDateButton.setText("...");
        emissionDateButton.addActionListener(this);

        detailsPanel.add(emissionDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 36, -1, -1));

        // Read-only, so the date changes only through pickEmissionDate.
        emissionDateField.setEditable(false);
        emissionDateField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        detailsPanel.add(emissionDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 90, -1));

        emissionDateLabel.setText("Fecha Emisión");
        detailsPanel.add(emissionDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        extraDataLabel.setForeground(new java.awt.Color(0, 0, 255));
        extraDataLabel.setText("3.- INDIQUE MÁS DATOS");
        detailsPanel.add(extraDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

        mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 234, 351, 99));

        newOrExistingLabel.setForeground(new java.awt.Color(0, 0, 255));
        newOrExistingLabel.setText("1.- Es NUEVA o EXISTENTE?");
        mainPanel.add(newOrExistingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        newOrExistingGroup.add(newRadio);
        newRadio.setText("Nueva");
        newRadio.addItemListener(this);

        mainPanel.add(newRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, -1, -1));

        newOrExistingGroup.add(existingRadio);
        // Existing is the starting choice, which keeps the details panel hidden.
        existingRadio.setSelected(true);
        existingRadio.setText("Existente");
        existingRadio.addItemListener(this);

        mainPanel.add(existingRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 45, -1, -1));

        identifyLabel.setForeground(new java.awt.Color(0, 0, 255));
        identifyLabel.setText("2.- IDENTIFÍQUELA:");
        mainPanel.add(identifyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 369, 396));

        pack();
    }//GEN-END:initComponents


    /**
     * Handles Enter in the number field, the register button and the two '...' picker buttons.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == guideNumberField) {
            onGuideNumberEntered(evt);
        } else if (evt.getSource() == registerButton) {
            onRegisterClicked(evt);
        } else if (evt.getSource() == branchButton) {
            pickBranch(evt);
        } else if (evt.getSource() == emissionDateButton) {
            pickEmissionDate(evt);
        }
    }


    /**
     * An ItemListener receives events for both the deselected radio and the newly selected one, so
     * each handler checks isSelected and acts only once per switch.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == normalRadio) {
            onNormalSelected(evt);
        } else if (evt.getSource() == electronicRadio) {
            onElectronicSelected(evt);
        } else if (evt.getSource() == newRadio) {
            onNewSelected(evt);
        } else if (evt.getSource() == existingRadio) {
            onExistingSelected(evt);
        }
    }

    private void onNormalSelected(ItemEvent evt) {
        if (normalRadio.isSelected()) {
            guideNumberField.requestFocus();
        }
    }

    /**
     * For a new guide, the date picker opens next because a new guide needs an emission date. For
     * an existing guide, the guide is looked up and annulled right away.
     */
    private void onGuideNumberEntered(ActionEvent evt) {
        if (newRadio.isSelected()) {
            // pickEmissionDate never reads its event, so null is passed.
            pickEmissionDate(null);
        } else {
            registerGuide();
        }
    }


    /**
     * Opens the date picker on the current emissionDate. A null result means cancel and leaves
     * both the date and the field unchanged. On a pick, focus moves to the register button.
     */
    private void pickEmissionDate(ActionEvent evt) {
        reutil.VObtFecha dlg = new reutil.VObtFecha(this, true, emissionDate);
        if (dlg.get() == null) return;
        else
            emissionDate = dlg.get();
        emissionDateField.setText("" + emissionDate);
        registerButton.requestFocus();
    }


    private void onRegisterClicked(ActionEvent evt) {
        registerGuide();
    }

    /**
     * Validates the number, then either registers a new null guide or annuls an existing one.
     * Every failure path shows a message and returns with the typed number kept; only success
     * clears the field for the next entry.
     */
    private void registerGuide() {
        if (guideNumberField.getText().length() == 0) {
            UtilI.showWarning(this, "Ingrese el NÚMERO de la guía de despacho.");
            guideNumberField.requestFocus();
            return;
        }
        // Non-empty text that fails reutil.Validador.esInt is rejected here, before
        // Integer.parseInt sees it.
        if (!reutil.Validador.esInt(guideNumberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese el NÚMERO correcto de la guía de despacho.");
            guideNumberField.requestFocus();
            return;
        }
        int num = Integer.parseInt(guideNumberField.getText());
        // Normal is the default, so a guide with no type radio selected is treated as a normal
        // dispatch guide.
        int docType = DocumentTypes.DISPATCH_GUIDE;
        if (electronicRadio.isSelected()) {
            docType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
        }
        if (newRadio.isSelected()) {
            // Crear guía nueva
            try {
                // The new guide is stored with the emission date and branch from the details
                // panel; if the user never picked them, they hold the values set in the
                // constructor.
                AppContext.DataAccess.registerNullInvoice(AppContext.Session, num, docType,
                        emissionDate, branch.id, 0);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }            
        } else {
            // Buscar guía existente
            try {
               // Looks up the guide by number and type; the number is widened to long for this
               // call.
               DispatchGuide guide = AppContext.DataAccess.getDispatchGuide(AppContext.Session, (long) num, docType);
               if (guide == null) {
                   UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.getName(docType) + " N°" + num + " registrada.");
                   return;
               }
               else if (guide.status == 1) {
                   UtilI.showWarning(this, "La " + DocumentTypes.getName(docType) + " N° " + num + " YA está ANULADA.");
                   return;
               }
               // Permission 602 alone allows the annulment. Permission 603 allows it only while
               // the guide was issued today.
               if (Permiso.ok(602)
                    || (Permiso.ok(603)
                        && guide.date.esHoy())
               ) {
                   // The customer name is fetched only for the confirmation text, shown with the
                   // number, date and amount, so the user can check it is the right guide.
                   // Declining returns with no change.
                   String datosDespacho = AppContext.DataAccess.getClientName(AppContext.Session, guide.customerId);
                    if (! UtilI.confirm(this, 
                            "Está seguro de ANULAR esta guía de despacho?\n\nConfirme también que haya seleccionado la guía de despacho correcta:\n\n"
                            +  DocumentTypes.getName(docType) + " N° " + Util.getCifraConPuntos((long) num) + "\n" +
                            "Fecha  : " + guide.date + "\n" +
                            "Monto  : $ " + Util.getCifraConPuntos(guide.totals.amount) + "\n" +
                            "Cliente : " + datosDespacho
                    )) return;
                   // Once the annulment succeeds, control falls through to the success message
                   // shared with the new-guide path.
                   AppContext.DataAccess.annulGuide(AppContext.Session, num, docType, -1);   
               } else {
                   UtilI.showWarning(this, "No tiene permiso para anular la " + DocumentTypes.getName(docType) + " N° " + num);
                   return;
               }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }            
        }
        // Reached only after a successful register or annul; clearing the field and refocusing
        // readies the dialog for the next number.
        UtilI.showMessage(this, "Se ha registrado la " + DocumentTypes.getName(docType) + " N°" + num + " como NULA.");
        guideNumberField.setText("");
        guideNumberField.requestFocus();
    }

    private void onElectronicSelected(ItemEvent evt) {
        if (electronicRadio.isSelected()) {
            guideNumberField.requestFocus();
        }
    }

    /**
     * A null selection is a cancel and keeps the previous branch. Otherwise the result is cast to
     * Sucursal and its name is shown.
     */
    private void pickBranch(ActionEvent evt) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null) return;
        else {
            branch = (Sucursal) dlg.obtenerSucursal();
        }
        branchField.setText(branch.nombre);
    }

    /**
     * Switching to new shows the details panel and enlarges the dialog, then returns focus to the
     * number field.
     */
    private void onNewSelected(ItemEvent evt) {
        if (newRadio.isSelected()) {
            adjustLayout();
            guideNumberField.requestFocus();
        }
    }

    /**
     * Switching to existing hides the details panel and shrinks the dialog.
     */
    private void onExistingSelected(ItemEvent evt) {
        if (existingRadio.isSelected()) {
            adjustLayout();
            guideNumberField.requestFocus();
        }
    }

    private javax.swing.JButton branchButton;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JTextField branchField;
    private javax.swing.JPanel detailsPanel;

    private javax.swing.JLabel identifyLabel;

    private javax.swing.JButton emissionDateButton;
    private javax.swing.JLabel emissionDateLabel;
    private javax.swing.JTextField emissionDateField;

    private javax.swing.JButton registerButton;

    private javax.swing.JLabel guideNumberLabel;
    private javax.swing.JTextField guideNumberField;

    private javax.swing.JRadioButton newRadio;
    private javax.swing.JRadioButton existingRadio;
    private javax.swing.ButtonGroup newOrExistingGroup;
    private javax.swing.JRadioButton normalRadio;
    private javax.swing.JRadioButton electronicRadio;
    private javax.swing.ButtonGroup documentTypeGroup;

    private javax.swing.JLabel extraDataLabel;
    private javax.swing.JLabel newOrExistingLabel;
    private javax.swing.JLabel documentTypeLabel;

    private javax.swing.JPanel mainPanel;

    /**
     * Emission date used only for new guides; it starts as the date at construction.
     */
    private reutil.Fecha emissionDate;
    /**
     * Branch used only for new guides; it starts as DocumentTypes.defaultBranch.
     */
    private Sucursal branch;
}
