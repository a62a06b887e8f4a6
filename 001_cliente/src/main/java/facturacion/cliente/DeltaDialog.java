package facturacion.cliente;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.PriceList;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Asks for a percentage delta and what should prevail. After the dialog closes, getFactor and
 * getSelectedType hold the result, or null and -1 if it was not accepted.
 */
public class DeltaDialog extends JDialog implements ActionListener,ItemListener, WindowListener {

    // Fields:
    private BigDecimal factor = null;
    /**
     * -1 means "keep as is", or that no answer was accepted.
     */
    private int selectedType = -1;
    private int initialType = -1;

    // Components:
    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup typeGroup;
    private JLabel percentLabel;
    private JLabel deltaHintLabel;
    private JLabel whatLabel;
    private JLabel negativeHintLabel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JRadioButton deltaRadio;
    private JRadioButton keepRadio;
    private JRadioButton marginRadio;
    private JRadioButton priceRadio;
    private JTextField valueField;

    /**
     * The start value is shown in display form and preselected, so typing replaces it.
     */
    public DeltaDialog(JDialog parent, boolean modal,BigDecimal startValue,int type) {
        super(parent, modal);
        
        buildUi();
        initialType = type;
        if( startValue != null ) {
            UtilI.setText(valueField,Util.toDisplay(startValue));
            valueField.selectAll();
        }

        UtilI.centerWindow(this);
    }

    /**
     * Build UI
     */
    private void buildUi() {
        typeGroup  = new ButtonGroup();
        contentPanel  = new JPanel();
        deltaHintLabel  = new JLabel();
        whatLabel  = new JLabel();
        valueField  = new JTextField();
        percentLabel  = new JLabel();
        marginRadio  = new JRadioButton();
        priceRadio  = new JRadioButton();
        keepRadio  = new JRadioButton();
        buttonPanel  = new JPanel();
        acceptButton  = new JButton();
        cancelButton  = new JButton();
        deltaRadio  = new JRadioButton();
        negativeHintLabel  = new JLabel();

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Modificación de DELTA en lista derivada");
        // The dialog listens to its own window events, so closing it from the title bar goes
        // through closeDialog.
        this.addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setPreferredSize(new Dimension(180, 200));
        contentPanel.setLayout(new AbsoluteLayout());

        deltaHintLabel.setText("Indique el DELTA(descuento o recargo) a usar :");
        deltaHintLabel.setVerticalAlignment(SwingConstants.TOP);
        deltaHintLabel.setVerticalTextPosition(SwingConstants.TOP);
        contentPanel.add(deltaHintLabel, new AbsoluteConstraints(18, 18, -1, -1));

        whatLabel.setText("Indique QUÉ MANDARÁ (margen o precio)");
        contentPanel.add(whatLabel, new AbsoluteConstraints(18, 108, -1, -1));

        valueField.setHorizontalAlignment(SwingConstants.RIGHT);
        valueField.addActionListener(this);
        contentPanel.add(valueField, new AbsoluteConstraints(153, 45, 45, -1));

        percentLabel.setText("%");
        contentPanel.add(percentLabel, new AbsoluteConstraints(198, 45, -1, -1));

        typeGroup.add(marginRadio);
        marginRadio.setText("El MARGEN");
        marginRadio.addItemListener(this);
        contentPanel.add(marginRadio, new AbsoluteConstraints(72, 135, -1, -1));

        typeGroup.add(priceRadio);
        priceRadio.setText("El PRECIO");
        priceRadio.addItemListener(this);
        contentPanel.add(priceRadio, new AbsoluteConstraints(72, 162, -1, -1));

        typeGroup.add(keepRadio);
        keepRadio.setSelected(true);
        keepRadio.setText("Que siga igual como está.");
        keepRadio.addItemListener(this);
        contentPanel.add(keepRadio, new AbsoluteConstraints(72, 216, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(99, 279, 225, 36));

        // deltaRadio has no item listener, so choosing it does not reselect the value text.
        typeGroup.add(deltaRadio);
        deltaRadio.setText("El DELTA");
        contentPanel.add(deltaRadio, new AbsoluteConstraints(72, 189, -1, -1));

        negativeHintLabel.setText("(anteponga un menos(-) para descuento)");
        contentPanel.add(negativeHintLabel, new AbsoluteConstraints(81, 66, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 324, 315));

        pack();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == valueField) {
            onFieldAction(e);
        } else if (e.getSource() == acceptButton) {
            onAccept(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == marginRadio) {
            onMarginSelected(e);
        } else if (e.getSource() == priceRadio) {
            onPriceSelected(e);
        } else if (e.getSource() == keepRadio) {
            onKeepSelected(e);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) closeDialog(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    private void onAccept(ActionEvent e) {
      validateAndAccept();
    }

    private void validateAndAccept() {
      // A rejected value keeps the dialog open and leaves factor and selectedType unchanged.
      if( initialType==0 && !Validador.esBD(valueField.getText(), new BigDecimal(-100), false, 4) ) {
        UtilI.showMessage(this,"Debe indicar un valor correcto. Máximo 4 decimales.");
        return;
      }
      else
      if( initialType!=0 && !Validador.esBD(valueField.getText(), new BigDecimal(-100), false, 4) ) {
        UtilI.showMessage(this,"Debe indicar un valor correcto. Máximo 4 decimales.");
        return;
      }

      // Turns the percentage into a multiplier with 6 decimals, rounded half up. -15 becomes 0.85
      // and 20 becomes 1.2.
      factor = UtilI.readDecimal(valueField).divide(new BigDecimal(100),6,BigDecimal.ROUND_HALF_UP);
      factor = factor.add(BigDecimal.ONE);
      factor = Util.toDisplay(factor);

      // With keepRadio chosen, no branch matches, so the type is -1.
      if( marginRadio.isSelected() )
        selectedType = PriceList.MARGIN;
      else
      if( priceRadio.isSelected() )
        selectedType = PriceList.PRICE;
      else
      if( deltaRadio.isSelected() )
        selectedType = PriceList.DELTA;
      else
        selectedType = -1;

      // Hiding first lets a modal caller resume. The factor and type stay readable after dispose.
      setVisible(false);
      dispose();
    }

    private void onCancel(ActionEvent e) {
      setVisible(false);
      dispose();
    }

    public BigDecimal getFactor() {
      return factor;
    }
    public int getSelectedType() {
      return selectedType;
    }

    /**
     * Closing the window counts as a cancel: factor stays null.
     */
    private void closeDialog(WindowEvent e) {
        //we are not showing dialog anymore:
        setVisible(false);
        dispose();
    }

    private void onFieldAction(ActionEvent e) {
      validateAndAccept();
    }

    /**
     * Selecting a choice reselects the value, so the next keystrokes replace it.
     */
    private void onMarginSelected(ItemEvent e) {
      if( marginRadio.isSelected() )
        valueField.selectAll();
    }

    private void onPriceSelected(ItemEvent e) {
      if( priceRadio.isSelected() )
        valueField.selectAll();
    }

    private void onKeepSelected(ItemEvent e) {
      if( keepRadio.isSelected() )
        valueField.selectAll();
    }
}
