/*
 * Shows the purchase-book draft print settings fetched from AppContext.CatalogService and lets the
 * user edit and save them. The dialog has two states, held in mode: 2 for viewing, where only
 * Modificar is enabled, and 4 for editing, where the fields, Guardar and Cancelar are enabled.
 * Every change of mode is followed by refreshEnabledState so the controls match it. Modificar
 * enters editing; Guardar validates the five numeric fields, copies all values into the shared
 * settings object and saves it; Cancelar refetches from the service. Both Guardar and Cancelar
 * return to viewing. Pressing Enter in the paper height field also saves, but only while editing.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.ent.BookDraftPrintConfig;
import reutil.Validador;
import reutil.UtilI;

/**
 * Implementa pantalla de configuracion de servicio de Esbozo de Libro de Compras.
 */
public class PurchaseBookPrintDialog extends JDialog implements ActionListener, WindowListener {

	// mode 2 = viewing, 4 = editing
	private int mode;
	/**
	 * Config object last fetched from the service, which saveSettings fills and sends back. It
	 * stays null when the first fetch throws. A later failed fetch leaves the earlier object in
	 * place because the assignment is never reached.
	 */
	private BookDraftPrintConfig settings;
	
    /**
     * initComponents must run before loadSettings, which writes into the controls it creates. The
     * dialog always opens in viewing mode, even when the fetch failed.
     */
    public PurchaseBookPrintDialog( JFrame frame, boolean modal ) {
        super( frame, modal );

        initComponents();
        loadSettings();

        mode = 2;
        refreshEnabledState();
        
        UtilI.showWindow(this);
    }

	/**
	 * Fetches the config and copies it into the controls. On an exception it shows the error and
	 * returns before touching the controls, so they keep whatever text they had. Flags are stored
	 * as ints, and a box is ticked only when the value is exactly 1. A fontName that is not one of
	 * the four combo entries leaves the combo's selection unchanged, since the combo is not
	 * editable.
	 */
	private void loadSettings() {
		try {
			settings = facturacion.app.AppContext.CatalogService.getPurchaseBookConfig( facturacion.app.AppContext.Session );
		} catch( Exception e ) {
			UtilI.showError( this, e );
			return;
		}

		paperWidthField.setText( "" + settings.paperWidth );
		paperHeightField.setText( "" + settings.paperHeight );
		marginTopField.setText( "" + settings.topMargin );	
		styleCombo.setSelectedItem( settings.fontName );			
		pageNumberXField.setText( "" + settings.pageNumberX );
		pageNumberYField.setText( "" + settings.pageNumberY );
		singleLineNameCheck.setSelected( settings.singleLineName == 1 );
		summaryCheck.setSelected( settings.showVatSummary == 1 );
		recargoCheck.setSelected( settings.showVatSurcharges == 1 );
	}

	/**
	 * Derives every control's state from mode alone. Modificar is on only in mode 2; Guardar,
	 * Cancelar, the text fields, the combo and the three check boxes are on only in mode 4. Text
	 * fields are made read-only rather than disabled.
	 */
	private void refreshEnabledState() {
        cancelButton.setEnabled( mode == 4 );        
        modifyButton.setEnabled( mode == 2 );
        saveButton.setEnabled( mode == 4 );
        paperHeightField.setEditable( mode == 4 );        
        paperWidthField.setEditable( mode == 4 );
        marginTopField.setEditable( mode == 4 );
        styleCombo.setEnabled( mode == 4 );
        pageNumberXField.setEditable( mode == 4 );        
        pageNumberYField.setEditable( mode == 4 );
        
        summaryCheck.setEnabled( mode == 4 );
        
        recargoCheck.setEnabled( mode == 4 );
        singleLineNameCheck.setEnabled( mode == 4 );
	}

    /**
     * Builds the controls at fixed pixel positions with AbsoluteLayout, so moving or adding a
     * control means editing the coordinates by hand. The dialog registers itself as listener for
     * the three buttons, the height field and its own window events.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        paperHeightField = new JTextField();
        marginTopLabel = new JLabel();
        paperSizeLabel = new JLabel();
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        paperWidthField = new JTextField();
        commaLabel1 = new JLabel();
        unitsLabel = new JLabel();
        marginTopField = new JTextField();
        unitsHintLabel = new JLabel();
        footnoteLabel = new JLabel();
        fontPanel = new JPanel();
        styleLabel = new JLabel();
        styleCombo = new JComboBox();
        pageNumberLabel = new JLabel();
        pageNumberXField = new JTextField();
        pageNumberYField = new JTextField();
        commaLabel2 = new JLabel();
        summaryCheck = new JCheckBox();
        recargoCheck = new JCheckBox();
        singleLineNameCheck = new JCheckBox();

        // Closing the window disposes it both through this setting and through windowClosing,
        // without asking about unsaved edits.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Config. Impresión de Esbozo de Libro de Compra");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        paperHeightField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Only the height field gets an action listener, so Enter there reaches onEnterPressed;
        // Enter in the other fields does nothing.
        paperHeightField.addActionListener(this);
        mainPanel.add(paperHeightField, new AbsoluteConstraints(198, 27, 36, -1));

        marginTopLabel.setText("Margen superior");
        mainPanel.add(marginTopLabel, new AbsoluteConstraints(27, 54, -1, -1));

        paperSizeLabel.setText("Porte Hoja");
        mainPanel.add(paperSizeLabel, new AbsoluteConstraints(27, 27, -1, -1));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 333, 405, 36));

        paperWidthField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(paperWidthField, new AbsoluteConstraints(144, 27, 36, -1));

        commaLabel1.setText(",");
        mainPanel.add(commaLabel1, new AbsoluteConstraints(189, 36, -1, -1));

        unitsLabel.setText("(horizontal, vertical, en mm)");
        mainPanel.add(unitsLabel, new AbsoluteConstraints(234, 27, -1, -1));

        marginTopField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(marginTopField, new AbsoluteConstraints(198, 54, 36, -1));

        unitsHintLabel.setText("(en mm, por ejemplo, 30)");
        mainPanel.add(unitsHintLabel, new AbsoluteConstraints(234, 54, -1, -1));

        fontPanel.setBorder(BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento(*)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        fontPanel.setLayout(new AbsoluteLayout());

        styleLabel.setText("Estilo");
        fontPanel.add(styleLabel, new AbsoluteConstraints(36, 27, -1, -1));

        // Fixed list of four font names; whichever is selected becomes fontName on save.
        styleCombo.setModel(new DefaultComboBoxModel(new String[] { "Tahoma", "MS Sans Serif", "Helvetica", "Times New Roman" }));
        fontPanel.add(styleCombo, new AbsoluteConstraints(108, 27, 171, -1));

        mainPanel.add(fontPanel, new AbsoluteConstraints(18, 216, 324, 63));

        footnoteLabel.setText("(*) Sólo para impresoras corrientes, no de matriz de puntos.");
        mainPanel.add(footnoteLabel, new AbsoluteConstraints(18, 297, -1, -1));

        pageNumberLabel.setText("Posición de N°Página");
        mainPanel.add(pageNumberLabel, new AbsoluteConstraints(27, 81, -1, -1));

        pageNumberXField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(pageNumberXField, new AbsoluteConstraints(144, 81, 36, -1));

        pageNumberYField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(pageNumberYField, new AbsoluteConstraints(198, 81, 36, -1));

        commaLabel2.setText(",");
        mainPanel.add(commaLabel2, new AbsoluteConstraints(189, 90, -1, -1));

        summaryCheck.setText("Mostrar Resumen de IVAs");
        mainPanel.add(summaryCheck, new AbsoluteConstraints(27, 144, -1, -1));

        recargoCheck.setText("Mostrar Control Recargos de IVAs aunque sean cero.");
        mainPanel.add(recargoCheck, new AbsoluteConstraints(27, 171, -1, -1));

        singleLineNameCheck.setText("Sólo usar 1 línea para nombre proveedor");
        mainPanel.add(singleLineNameCheck, new AbsoluteConstraints(27, 117, -1, -1));

        // pack sizes the dialog from this 405 by 378 panel.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 405, 378));

        pack();
    }
	/**
	 * Routes each event by comparing its source with the control references; an event from any
	 * other source is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.paperHeightField) {
			onEnterPressed(e);
		} else if(e.getSource() == this.modifyButton) {
			enableEditing(e);
		} else if(e.getSource() == this.saveButton) {
			saveSettings(e);
		} else if(e.getSource() == this.cancelButton) {
			cancelEdit(e);
		}
    }

    public void windowActivated( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}
    /**
     * Only the dialog's own closing event is acted on; it hides and disposes the dialog.
     */
    public void windowClosing( WindowEvent e ) {
    	if (e.getSource() == this) {
    		closeDialog(e);
    	}
    }
    public void windowDeactivated( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void windowOpened( WindowEvent e ) {}

    // Variables declaration
    private JPanel mainPanel;
    private JTextField paperHeightField;
    private JLabel marginTopLabel;
    private JLabel paperSizeLabel;
    private JPanel buttonPanel;
    private JButton modifyButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JTextField paperWidthField;
    private JLabel commaLabel1;
    private JLabel unitsLabel;
    private JTextField marginTopField;
    private JLabel unitsHintLabel;
    private JLabel footnoteLabel;
    private JPanel fontPanel;
    private JLabel styleLabel;
    private JComboBox styleCombo;
    private JLabel pageNumberLabel;
    private JTextField pageNumberXField;
    private JTextField pageNumberYField;
    private JLabel commaLabel2;
    private JCheckBox summaryCheck;
    private JCheckBox recargoCheck;
    private JCheckBox singleLineNameCheck;
    // End of variables declaration


	
	private void onEnterPressed(ActionEvent e) {
		// Uses the enabled state of Guardar as the test for edit mode, so Enter while viewing is
		// ignored. The null argument is fine because saveSettings never reads its event.
		if (saveButton.isEnabled()) {
			saveSettings(null);
		}
	}

	/**
	 * If the first fetch failed, it is retried here. When settings is still null the dialog stays
	 * in viewing mode, which keeps Guardar unreachable while there is no object to write into.
	 */
	private void enableEditing(ActionEvent e) {
		if (settings == null) {
			loadSettings();
			if (settings == null) {
				return;
			}
		}
    	mode = 4;
    	refreshEnabledState();
	}

    /**
     * Discards typed changes by fetching the config from the service again rather than reusing the
     * local object, then returns to viewing.
     */
    private void cancelEdit(ActionEvent e) {

		loadSettings();

		mode = 2;
		refreshEnabledState();
	}
	
	/**
	 * UtilI.commitEdits is called before any field text is read. The checks run in field order;
	 * the first failure shows its warning and returns with nothing changed, so mode stays 4 and
	 * the user can correct the field.
	 */
	private void saveSettings(ActionEvent e) {
    	UtilI.commitEdits( this );

        if (!Validador.esInt(this.paperWidthField.getText(), 5)) {
        	UtilI.showWarning(this, "Debe indicar el tamaño horizontal de la hoja en mm sin decimales.");
        	return;
        }
        if (!Validador.esInt(this.paperHeightField.getText(), 5)) {
        	UtilI.showWarning(this, "Debe indicar el tamaño vertical de la hoja en mm sin decimales.");
        	return;
        }
        if (!Validador.esInt(this.marginTopField.getText(), 1)) {
        	UtilI.showWarning(this, "Debe indicar el margen superior de la hoja en mm sin decimales.");
        	return;
        }
        if (!Validador.esInt(this.pageNumberXField.getText(), 1)) {
        	UtilI.showWarning(this, "Debe indicar la posición X del número de página en mm sin decimales.");
        	return;
        }
        if (!Validador.esInt(this.pageNumberYField.getText(), 1)) {
        	UtilI.showWarning(this, "Debe indicar la posición Y del número de página en mm sin decimales.");
        	return;
        }

	
		// Values are written into settings before the save call. If the service throws, the object
		// already holds the new values and the dialog stays in editing mode for a retry. Check
		// boxes map back to 1 or 0, the inverse of loadSettings.
		settings.paperWidth = Integer.parseInt( this.paperWidthField.getText() );
		settings.paperHeight = Integer.parseInt( this.paperHeightField.getText() );
		settings.topMargin = Integer.parseInt( this.marginTopField.getText() );
		settings.fontName = "" + this.styleCombo.getSelectedItem();		
		settings.pageNumberX = Integer.parseInt( this.pageNumberXField.getText() );
		settings.pageNumberY = Integer.parseInt( this.pageNumberYField.getText() );
		settings.singleLineName = this.singleLineNameCheck.isSelected() ? 1 : 0;
		settings.showVatSummary = this.summaryCheck.isSelected() ? 1 : 0;
		settings.showVatSurcharges = this.recargoCheck.isSelected() ? 1 : 0;


		try {
			facturacion.app.AppContext.CatalogService.savePurchaseBookConfig( facturacion.app.AppContext.Session, this.settings );
		} catch( Exception ex ) {
			UtilI.showError( this, ex );
			return;
		}
    	
    	// Back to viewing only after the service accepted the save.
    	mode = 2;
    	refreshEnabledState();	
	}
    
    /**
     * Hides the dialog, then releases its window resources.
     */
    private void closeDialog( WindowEvent e ) {
    	setVisible( false );
    	dispose();
    }  

}
