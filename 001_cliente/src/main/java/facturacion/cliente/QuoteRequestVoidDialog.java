/*
 * Records a quote request as void, either by voiding an existing request found by its number or by
 * registering a new number as void together with a date. The two radio buttons choose the path.
 * updateLayout shows or hides the date panel and moves the register button to match, and each item
 * handler calls it when its radio becomes selected. Pressing Enter in the number field or clicking
 * the register button leads to registerVoid, which validates the number and calls the catalog
 * service through AppContext. On success it clears the field for the next entry.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.SolicitudCotizacion;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class QuoteRequestVoidDialog extends JDialog implements ActionListener, ItemListener
{
    /**
     * Fecha shown in the read-only numberField beside the issue date label. It is passed to
     * registerVoidQuoteRequest only on the new-request path, and a cancelled date pick leaves it
     * unchanged.
     */
    private Fecha requestNumber;

    private JButton searchButton;

    private ButtonGroup modeGroup;
    private ButtonGroup spareGroup;

    private JButton registerButton;

    private JLabel requestNumberLabel;

    private JLabel dateLabel;
    private JLabel newOrExistingLabel;
    private JLabel identifyLabel;
    private JLabel dateInstructionLabel;

    private JPanel existingPanel;
    private JPanel mainPanel;

    private JRadioButton existingRadio;
    private JRadioButton newRadio;

    private JTextField numberField;
    private JTextField requestNumberField;

    public QuoteRequestVoidDialog(Frame frame, boolean modal)
    {
        super(frame, modal);

        // The components must exist before the field text and layout calls below touch them.
        buildComponents();

        // The Fecha starts from its no-argument constructor, and its text form fills the read-only
        // field.
        requestNumber = new Fecha();
        numberField.setText("" + requestNumber);

        // Runs once so the initial Existente selection hides the date panel and places the button
        // at y 165, which overrides the y 261 used in buildComponents.
        updateLayout();
        requestNumberField.requestFocus();
        UtilI.showWindow(this);
    }

    private void updateLayout()
    {
        boolean isNew = newRadio.isSelected();

        // The date panel belongs to the new-request path, so it is visible exactly when Nueva is
        // selected.
        existingPanel.setVisible(isNew);

        if (isNew)
        {
            // AbsoluteLayout reads a component's position from the constraints given when it is
            // added, so the button is removed and added again to move it. In the new case it goes
            // below the date panel at y 270, and the dialog grows to 344 pixels high.
            mainPanel.remove(registerButton);
            mainPanel.add(registerButton, new AbsoluteConstraints(153, 270, -1, -1));
            setSize(getWidth(), 344);
        }
        else
        {
            // Without the date panel the button moves up to y 165 and the dialog shrinks to 239.
            // That is 105 pixels less, the same 105 pixels the button moves.
            mainPanel.remove(registerButton);
            mainPanel.add(registerButton, new AbsoluteConstraints(153, 165, -1, -1));
            setSize(getWidth(), 239);
        }
    }

    private void buildComponents()
    {
        spareGroup = new ButtonGroup();
        modeGroup = new ButtonGroup();

        mainPanel = new JPanel();

        requestNumberLabel = new JLabel();
        requestNumberField = new JTextField();
        registerButton = new JButton();

        existingPanel = new JPanel();
        searchButton = new JButton();
        numberField = new JTextField();
        dateLabel = new JLabel();
        dateInstructionLabel = new JLabel();

        newOrExistingLabel = new JLabel();
        newRadio = new JRadioButton();
        existingRadio = new JRadioButton();

        identifyLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Solicitud de Cotización Nula");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        requestNumberLabel.setText("N°Solicitud");
        mainPanel.add(requestNumberLabel, new AbsoluteConstraints(45, 117, -1, -1));

        requestNumberField.setHorizontalAlignment(JTextField.RIGHT);
        // Enter in this field is routed through actionPerformed to onRequestNumberEntered.
        requestNumberField.addActionListener(this);

        mainPanel.add(requestNumberField, new AbsoluteConstraints(144, 117, 90, -1));

        registerButton.setText("Registrar");
        registerButton.addActionListener(this);
        mainPanel.add(registerButton, new AbsoluteConstraints(153, 261, -1, -1));

        existingPanel.setLayout(new AbsoluteLayout());

        searchButton.setText("...");
        searchButton.addActionListener(this);

        existingPanel.add(searchButton, new AbsoluteConstraints(225, 36, -1, -1));

        numberField.setEditable(false);
        numberField.setHorizontalAlignment(JTextField.RIGHT);

        existingPanel.add(numberField, new AbsoluteConstraints(135, 36, 90, -1));

        dateLabel.setText("Fecha Emisión");

        existingPanel.add(dateLabel, new AbsoluteConstraints(36, 36, -1, -1));

        dateInstructionLabel.setForeground(new Color(0, 0, 255));
        dateInstructionLabel.setText("3.- INDIQUE FECHA EMISIÓN");

        existingPanel.add(dateInstructionLabel, new AbsoluteConstraints(9, 0, -1, -1));

        mainPanel.add(existingPanel, new AbsoluteConstraints(9, 162, 351, 72));

        newOrExistingLabel.setForeground(new Color(0, 0, 255));
        newOrExistingLabel.setText("1.- Es NUEVA o EXISTENTE?");
        mainPanel.add(newOrExistingLabel, new AbsoluteConstraints(18, 18, -1, -1));

        modeGroup.add(newRadio);
        newRadio.setText("Nueva");
        newRadio.addItemListener(this);
        mainPanel.add(newRadio, new AbsoluteConstraints(108, 45, -1, -1));

        modeGroup.add(existingRadio);
        // Existente is the default, so a dialog used without touching the radios voids an existing
        // request.
        existingRadio.setSelected(true);
        existingRadio.setText("Existente");
        existingRadio.addItemListener(this);

        mainPanel.add(existingRadio, new AbsoluteConstraints(180, 45, -1, -1));

        identifyLabel.setForeground(new Color(0, 0, 255));
        identifyLabel.setText("2.- IDENTIFÍQUELA:");
        mainPanel.add(identifyLabel, new AbsoluteConstraints(18, 81, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 369, 306));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == requestNumberField)
        {
            onRequestNumberEntered(event);
        }
        else if (event.getSource() == registerButton)
        {
            onRegister(event);
        }
        else if (event.getSource() == searchButton)
        {
            onPickDate(event);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Both radios are in modeGroup, so one switch fires a deselect event on one button and a
        // select event on the other. The handlers act only on the select, so updateLayout runs
        // once per switch.
        if (event.getSource() == newRadio)
        {
            onNewSelected(event);
        }
        else if (event.getSource() == existingRadio)
        {
            onExistingSelected(event);
        }
    }

    private void onRequestNumberEntered(ActionEvent event)
    {
        // For a new request the date is asked for first and focus then moves to the register
        // button instead of registering at once. For an existing request, Enter registers straight
        // away.
        if (newRadio.isSelected())
        {
            onPickDate(null);
        }
        else
        {
            registerVoid();
        }
    }

    private void onPickDate(ActionEvent event)
    {
        // VObtFecha is modal, so the constructor returns only after the user closes it; it starts
        // from the current Fecha.
        VObtFecha dialog = new VObtFecha(this, true, requestNumber);

        // A null result is treated as cancelled and keeps the previous Fecha and field text.
        if (dialog.get() == null)
        {
            return;
        }

        requestNumber = dialog.get();
        numberField.setText("" + requestNumber);
        registerButton.requestFocus();
    }

    private void onRegister(ActionEvent event)
    {
        registerVoid();
    }

    private void registerVoid()
    {
        // Empty input is caught before the integer check so the user gets the more specific
        // message. Both failures return focus to the field and leave all state unchanged.
        if (requestNumberField.getText().length() == 0)
        {
            UtilI.showWarning(this, "Ingrese el NÚMERO de la solicitud.");
            requestNumberField.requestFocus();

            return;
        }

        if (!Validador.esInt(requestNumberField.getText(), 1))
        {
            UtilI.showWarning(this, "Ingrese el NÚMERO correcto de la solicitud.");
            requestNumberField.requestFocus();

            return;
        }

        // Parsed only after Validador.esInt has accepted the text.
        int number = Integer.parseInt(requestNumberField.getText());

        // Existing path: the request must exist, must not already have voidFlag 1, must pass the
        // permission check and must be confirmed before voidQuoteRequest is called. Any return
        // here skips the success message.
        if (!newRadio.isSelected())
        {
            try
            {
                SolicitudCotizacion request = AppContext.CatalogService.getQuoteRequest(AppContext.Session, (long) number);

                if (request == null)
                {
                    UtilI.showWarning(this,
                            "NO EXISTE Solicitud de Cotización N°" + number +  " registrada.");
                    return;
                }

                if (request.voidFlag == 1)
                {
                    UtilI.showWarning(this,
                            "La Solicitud de Cotización N° " + number + " YA está ANULADA.");
                    return;
                }

                // Permission 5700 allows voiding at any time. Permission 5701 allows it only when
                // the request's issue date is today.
                if (!Permiso.ok(5700) && !(Permiso.ok(5701) && request.fechaEmision.esHoy()))
                {
                    // For example, a user holding only 5701 who tries to void a request issued on
                    // an earlier day reaches this warning.
                    UtilI.showWarning(this, "No tiene permiso para anular la " +
                            "Solicitud de Cotización N° " + number);
                    return;
                }

                // The supplier name is fetched only to show it in the confirmation text.
                String supplierName = AppContext.CatalogService.getSupplierName(AppContext.Session, request.supplierId);

                // Declining the confirmation returns without voiding and without clearing the
                // number field.
                if (!UtilI.confirm(this, "Está seguro de ANULAR esta Solicitud de Cotización?\n\n" +
                        "Confirme también que haya seleccionado la Solicitud de Cotización correcta:\n\n" +
                        "Número : " + Util.getCifraConPuntos((long) number) + "\n" +
                        "Fecha  : " + request.date + "\n" +
                        "Proveedor : " + supplierName))
                {
                    return;
                }

                AppContext.CatalogService.voidQuoteRequest(AppContext.Session, (long) number);
            }
            catch (Exception ex)
            {
                // Any service failure is shown and returns, so the field keeps its text for a
                // retry.
                UtilI.showError(this, ex);

                return;
            }
        }
        else
        {
            try
            {
                // New path: no lookup, duplicate or permission check is made here; the number and
                // the chosen Fecha go straight to the service.
                AppContext.CatalogService.registerVoidQuoteRequest(AppContext.Session, number, requestNumber);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);

                return;
            }
        }

        // Reached only when the chosen path finished without returning. Clearing the field and
        // refocusing readies the dialog for the next number.
        UtilI.showMessage(this, "Se ha registrado la Solicitud de Cotización N°" + number + " como NULA.");
        requestNumberField.setText("");
        requestNumberField.requestFocus();
    }

    private void onNewSelected(ItemEvent event)
    {
        // The guard skips the deselect event, so the layout is updated only when Nueva becomes
        // selected.
        if (newRadio.isSelected())
        {
            updateLayout();
            requestNumberField.requestFocus();
        }
    }

    private void onExistingSelected(ItemEvent event)
    {
        if (existingRadio.isSelected())
        {
            updateLayout();
            requestNumberField.requestFocus();
        }
    }
}
