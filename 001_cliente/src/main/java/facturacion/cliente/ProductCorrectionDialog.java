/*
 * Asks whether a product description correction should also change the description in the
 * document. The user answers with two radio buttons that share a group. "NO" is preselected.
 * Aceptar stores 0 in choice for "SÍ" and 1 for "NO", then hides and disposes the dialog. Cancelar
 * and closing the window dispose it without touching choice, so it stays -1. The constructor
 * builds the form, puts focus on Aceptar and hands the dialog to UtilI.showWindow. Callers read
 * the answer through getChoice.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilI;

public class ProductCorrectionDialog extends JDialog implements ActionListener, ItemListener, WindowListener {
    
    /**
     * Only onAccept writes this field. Any other way out leaves -1, so a caller must read -1 as
     * "no answer".
     */
    private int choice = -1;    // 0: Si dice cambiar descripcion en documentos, 1: No
    
    /** Creates new form ProductCorrectionDialog */
    public ProductCorrectionDialog(JDialog owner, boolean modal) {
        super(owner, modal);
        
        this.build();
                
        // Focus is asked for after build() and before the window is shown. Pressing Enter right
        // away therefore targets Aceptar, which with the default "NO" gives choice 1.
        this.acceptButton.requestFocus();   // Foco inicial en "Aceptar"
        
        UtilI.showWindow(this);
    }
    
    /** Inicializa FORM */
    private void build() {
        this.optionGroup = new ButtonGroup();
        this.contentPanel = new JPanel();
        this.messageLabel = new JLabel();
        this.acceptButton = new JButton();
        this.cancelButton = new JButton();
        this.yesRadio = new JRadioButton();
        this.noRadio = new JRadioButton();
        
        // Closing through the title bar also runs windowClosing, which calls onWindowClosing and
        // disposes the dialog too. Both routes end with choice unchanged.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Corrección de Producto");
        this.addWindowListener(this);
        
        this.getContentPane().setLayout(new AbsoluteLayout());
        
        this.contentPanel.setPreferredSize(new Dimension(180, 200));
        this.contentPanel.setLayout(new AbsoluteLayout());
        
        this.messageLabel.setText("Modificar descripción en el documento también?");
        this.messageLabel.setVerticalAlignment(SwingConstants.TOP);
        this.messageLabel.setVerticalTextPosition(SwingConstants.TOP);
        this.contentPanel.add(this.messageLabel, new AbsoluteConstraints(18, 18, -1, -1));
        
        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);
        this.contentPanel.add(this.acceptButton, new AbsoluteConstraints(117, 153, -1, -1));
        
        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.contentPanel.add(this.cancelButton, new AbsoluteConstraints(198, 153, -1, -1));
        
        // Adding both radios to optionGroup lets only one stay selected. onAccept can then decide
        // the answer from yesRadio alone.
        this.optionGroup.add(this.yesRadio);
        this.yesRadio.setText("SÍ (aún no se imprime)");
        this.yesRadio.addItemListener(this);
        this.contentPanel.add(this.yesRadio, new AbsoluteConstraints(18, 90, -1, -1));
        
        this.optionGroup.add(this.noRadio);
        // "NO" starts selected, so accepting without touching the radios gives choice 1.
        this.noRadio.setSelected(true);
        this.noRadio.setText("NO (ya se imprimió / así aparece)");
        this.noRadio.addItemListener(this);
        
        // noRadio sits at y=63, above yesRadio at y=90, so "NO" is the first option shown.
        this.contentPanel.add(this.noRadio, new AbsoluteConstraints(18, 63, -1, -1));
        
        this.getContentPane().add(this.contentPanel, new AbsoluteConstraints(0, 0, 279, 189));
        
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.acceptButton) {
            this.onAccept(event);
        }
        else if (event.getSource() == this.cancelButton) {
            this.onCancel(event);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // The group fires an item event for the radio that loses selection as well as the one that
        // gains it. Each handler checks isSelected, so focus moves to Aceptar only once per
        // change.
        if (event.getSource() == this.yesRadio) {
            this.onYesSelected(event);
        }
        else if (event.getSource() == this.noRadio) {
            this.onNoSelected(event);
        }
    }

    @Override
    public void windowActivated(WindowEvent event) {
    }

    @Override
    public void windowClosed(WindowEvent event) {
    }

    @Override
    public void windowClosing(WindowEvent event) {
        // The dialog registers itself as its own window listener in build(). This check keeps the
        // handler to events from this window.
        if (event.getSource() == this) {
            this.onWindowClosing(event);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
    }

    @Override
    public void windowDeiconified(WindowEvent event) {
    }

    @Override
    public void windowIconified(WindowEvent event) {
    }

    @Override
    public void windowOpened(WindowEvent event) {
    }

    /**
     * Event Handlers
     */
    private void onNoSelected(java.awt.event.ItemEvent evt)
    {
        if (this.noRadio.isSelected())
            this.acceptButton.requestFocus();
        
    }
          
    private void onYesSelected(java.awt.event.ItemEvent evt)
    {
        if (this.yesRadio.isSelected())
            this.acceptButton.requestFocus();
    }
    
    private void onAccept(java.awt.event.ActionEvent evt) {
        // Anything other than "SÍ" maps to 1. Since the group always holds one selection, 0 means
        // "SÍ" and 1 means "NO".
        if (this.yesRadio.isSelected())
            this.choice = 0;
        else
            this.choice = 1;
        
        this.setVisible(false);
        this.dispose();
    }
    private void onCancel(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Returns 0, 1 or -1. It is meaningful only after the dialog has been closed by one of the
     * three handlers.
     */
    public int getChoice() {
        return this.choice;
    }
    
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }
    
    
    // Variables declaration
    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup optionGroup ;
    private JLabel messageLabel;
    private JPanel contentPanel;
    private JRadioButton noRadio;
    private JRadioButton yesRadio;
    // End of variables declaration
}
