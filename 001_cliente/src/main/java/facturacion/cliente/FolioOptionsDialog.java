/*
 * Shows and edits two integer folio settings, the numbering start and the increment, which are
 * read from and written to AppContext.CatalogService. The constructor builds the widgets, loads
 * both values and shows the window. State 2 (viewing) and state 4 (editing) control which fields
 * are editable and which buttons are enabled. Modificar, Guardar and Cancelar are dispatched
 * through actionPerformed, and saving validates both fields before any service call is made.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.UtilI;

public class FolioOptionsDialog extends javax.swing.JDialog implements
ActionListener {
    
    // Estado: 1 inicial, 2 consulta, 4 modificación
    private int state = 1;
    
    public FolioOptionsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadFolioSettings();
        UtilI.showWindow(this);
    }
    
    /**
     * Both values are fetched before either field is filled. If either call throws, the error is
     * shown and neither the fields nor the state change.
     */
    private void loadFolioSettings() {
        int start;
        int increment;
        try {
            start = AppContext.CatalogService.getFolioStart(AppContext.Session);
            increment = AppContext.CatalogService.getFolioIncrement(AppContext
                    .Session);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // String concatenation turns each int into its decimal text, so 100 becomes "100".
        startField.setText(""+start);
        incrementField.setText(""+increment);
        state = 2;
        updateButtons();
    }
    
    /**
     * Text fields use setEditable rather than setEnabled, so in viewing mode the values stay
     * readable but cannot be typed into.
     */
    private void updateButtons() {
        startField.setEditable(state == 4);
        incrementField.setEditable(state == 4);
        editButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 4);
        cancelButton.setEnabled(state == 4);
    }

    /**
     * Fixed AbsoluteLayout coordinates place folioPanel at (18,18), sized 270x99, with the buttons
     * at y 135 inside a 306x180 main panel.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        folioPanel = new JPanel();
        startLabel = new JLabel();
        incrementLabel = new JLabel();
        startField = new JTextField();
        incrementField = new JTextField();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Cartas de Presentación");

        mainPanel.setLayout(new AbsoluteLayout());

        buttonPanel.setLayout(new FlowLayout(
            FlowLayout.CENTER, 12, 5
        ));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(
            buttonPanel,
            new AbsoluteConstraints(0, 135, 306, 36)
        );

        folioPanel.setLayout(new AbsoluteLayout());

        folioPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder("Truncado de Folio")
        );

        startLabel.setText("Inicio de Numeración");
        folioPanel.add(startLabel, new AbsoluteConstraints(27, 36, -1, -1));

        incrementLabel.setText("Incremento");
        folioPanel.add(
            incrementLabel,
            new AbsoluteConstraints(27, 63, -1, -1)
        );

        startField.setHorizontalAlignment(JTextField.RIGHT);
        folioPanel.add(
            startField,
            new AbsoluteConstraints(162, 36, 54, -1)
        );

        incrementField.setHorizontalAlignment(JTextField.RIGHT);
        folioPanel.add(
            incrementField,
            new AbsoluteConstraints(162, 63, 54, -1)
        );

        mainPanel.add(folioPanel, new AbsoluteConstraints(18, 18, 270, 99));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 306, 180));

        pack();
    } // end InitComponents

    public void actionPerformed(ActionEvent event) {
        // Proceso los clicks de botones que tenemos.
        if(event.getSource() == editButton) onEdit(event);
        else if(event.getSource() == saveButton) onSave(event);
        else if(event.getSource() == cancelButton) onCancel(event);
    }
    
    /**
     * Rereads the stored values, overwriting any text the user typed. On success the dialog
     * returns to viewing mode.
     */
    private void onCancel(ActionEvent event) {
        loadFolioSettings();
    }

    // Guardo las propiedades nuevas
    private void onSave(ActionEvent event) {
        // The fields are checked in order, start first. The first invalid one gets a message, and
        // the method returns with nothing saved and editing mode kept.
        if(!Validador.esInt(startField.getText(),
            1)
        ) {
            UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
            return;
        }
        if(!Validador.esInt(incrementField.getText(),
            1)
        ) {
            UtilI.showMessage(this, "Ingrese un incremento de folio correcto.");
            return;
        }
        
        // Parsing happens only after both checks have passed. A NumberFormatException here would
        // not be caught by the try below.
        int start = Integer.parseInt(startField.getText());
        int increment = Integer.parseInt(incrementField.getText());
        
        // Start is written before increment in separate calls. If the second call throws, the new
        // start has already been sent while the dialog shows the error and stays in editing mode.
        try {
            AppContext.CatalogService.setFolioStart(AppContext.Session, start);
            AppContext.CatalogService.setFolioIncrement(AppContext.Session, increment);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // The dialog returns to viewing mode only after both writes have succeeded.
        state = 2;
        updateButtons();
    }
 
    // Edito las propiedades
    private void onEdit(ActionEvent event) {
        state = 4;
        updateButtons();
    }

    /**
     * These are all assigned in initComponents before loadFolioSettings or any action reads them.
     */
    private JPanel mainPanel, buttonPanel, folioPanel;
    private JLabel startLabel;
    private JButton editButton, saveButton, cancelButton;
    private JTextField startField, incrementField;
    private JLabel incrementLabel;

}
