/*
 * Asks which prices to put on an invoice, purchase-invoice prices, current cost or default sale
 * prices, together with an optional margin. The constructor builds the form, hides the cost option
 * and shows the window. Aceptar, or Enter in the margin field, runs onAccept: it clears the
 * results, records the chosen option, validates and reads the margin, and then closes. Cancelar or
 * closing the window sets cancelled instead. Callers read the getters afterwards, and margin is
 * null when the field was left blank.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.UtilI;

public class PriceSelectionDialog extends JDialog implements ActionListener, ItemListener, WindowListener
            {
// Data
private boolean usePurchasePrices = false;
public boolean getUsePurchasePrices() { return usePurchasePrices; }

private boolean useCostPrices = false;

public boolean getUseCostPrices()
    {
    return useCostPrices;
    }

/**
 * Null until an accept with a non-empty margin field, and reset to null at the start of each
 * accept attempt.
 */
private BigDecimal margin = null;

public BigDecimal getMargin()
    {
    return margin;
    }

/**
 * Becomes true only through Cancelar or closing the window. A successful accept leaves it false.
 */
private boolean cancelled = false;

public boolean getCancelled() { return cancelled; }


// Constructor
public PriceSelectionDialog(javax.swing.JDialog owner, boolean modal)
            {
            super(owner, modal);


            // Create and set up components:
            initComponents();

            // The cost option stays in the button group but is hidden right after creation, so the
            // visible choices are sale and purchase prices.
            costRadio.setVisible(false);

            // Give focus to margin field:
            marginField.requestFocus();

            // Show dialog:
            UtilI.showWindow(this);
            }

// Components
private javax.swing.JButton acceptButton;
private javax.swing.JButton cancelButton;
private javax.swing.ButtonGroup priceOptionGroup;
private javax.swing.JLabel percentLabel;
private javax.swing.JLabel instructionLabel;
private javax.swing.JLabel marginLabel;
private javax.swing.JLabel marginNoteLabel;
private javax.swing.JPanel contentPanel;
private javax.swing.JRadioButton costRadio;
private javax.swing.JRadioButton purchaseRadio;
private javax.swing.JRadioButton saleRadio;
private javax.swing.JTextField marginField;

private void initComponents()//GEN-BEGIN:initComponents
{
    priceOptionGroup = new javax.swing.ButtonGroup();
    contentPanel = new javax.swing.JPanel();
    instructionLabel = new javax.swing.JLabel();
    acceptButton = new javax.swing.JButton();
    marginLabel = new javax.swing.JLabel();
    cancelButton = new javax.swing.JButton();
    purchaseRadio = new javax.swing.JRadioButton();
    costRadio = new javax.swing.JRadioButton();
    marginField = new javax.swing.JTextField();
    saleRadio = new javax.swing.JRadioButton();
    percentLabel = new javax.swing.JLabel();
    marginNoteLabel = new javax.swing.JLabel();

    // The default close does nothing, so closing the window always goes through onWindowClosing,
    // which sets cancelled before disposing.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Precios a Usar");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
    contentPanel.setLayout(new AbsoluteLayout());

    instructionLabel.setText("Favor elegir qué precios colocar en la factura:");
    instructionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    instructionLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    contentPanel.add(instructionLabel, new AbsoluteConstraints(18, 27, -1, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    contentPanel.add(acceptButton, new AbsoluteConstraints(234, 261, -1, -1));

    marginLabel.setText("Si desea aplicar un margen, favor indicar abajo:");
    contentPanel.add(marginLabel, new AbsoluteConstraints(27, 162, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new AbsoluteConstraints(315, 261, -1, -1));

    priceOptionGroup.add(purchaseRadio);
    purchaseRadio.setText("Mismos precios que aparecen en la factura de compra");
    purchaseRadio.addItemListener(this);
    contentPanel.add(purchaseRadio, new AbsoluteConstraints(45, 90, -1, -1));

    priceOptionGroup.add(costRadio);
    costRadio.setText("Valores de costo actual de los productos");
    costRadio.addItemListener(this);
    contentPanel.add(costRadio, new AbsoluteConstraints(45, 117, -1, -1));

    marginField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    // Enter in the margin field fires an action that onMarginEntered turns into an accept.
    marginField.addActionListener(this);
    contentPanel.add(marginField, new AbsoluteConstraints(162, 207, 72, -1));

    priceOptionGroup.add(saleRadio);
    saleRadio.setText("Valores de Venta por defecto de los productos");
    saleRadio.addItemListener(this);
    contentPanel.add(saleRadio, new AbsoluteConstraints(45, 63, -1, -1));

    percentLabel.setText("%");
    contentPanel.add(percentLabel, new AbsoluteConstraints(234, 207, -1, -1));

    marginNoteLabel.setText("(en caso de usar precios de venta, sería un margen \"extra\")");
    contentPanel.add(marginNoteLabel, new AbsoluteConstraints(27, 180, -1, -1));

    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 405, 297));

    pack();
}//GEN-END:initComponents

// Event handling
@Override
public void actionPerformed(ActionEvent event)
            {
            if (event.getSource()==acceptButton) { onAccept(event); }
            else if (event.getSource()==cancelButton) { onCancel(event); }
            else if (event.getSource()==marginField) { onMarginEntered(event); }
            }

@Override
public void itemStateChanged(ItemEvent event)
            {
            if (event.getSource()==purchaseRadio) { onPurchaseSelected(event); }
            else if (event.getSource()==costRadio) { onCostSelected(event); }
            else if (event.getSource()==saleRadio) { onSaleSelected(event); }

            }

@Override public void windowActivated(WindowEvent event) { }
@Override public void windowClosed(WindowEvent event) { }
@Override public void windowClosing(WindowEvent event) { if (event.getSource()==this) { onWindowClosing(event); } }

@Override public void windowDeactivated(WindowEvent event) { }
@Override public void windowDeiconified(WindowEvent event) { }
@Override public void windowIconified(WindowEvent event) { }
@Override public void windowOpened(WindowEvent event) { }


/**
 * Item events fire for both deselection and selection. The isSelected check moves focus only for
 * the newly chosen option, so the user can type the margin next.
 */
private void onSaleSelected(ItemEvent event)
                {
                if (saleRadio.isSelected())
                    {
                    marginField.requestFocus();
                    }
                }

private void onCostSelected(ItemEvent event)
                {
                if (costRadio.isSelected())
                    {
                    marginField.requestFocus();
                    }
                }

/**
 * Set in onAccept when the sale option is chosen, and cleared at the start of every accept.
 */
private boolean useSalePrices = false;

private void onPurchaseSelected(ItemEvent event)
                {
                if (purchaseRadio.isSelected())
                    {
                    marginField.requestFocus();
                    }
                }

private void onMarginEntered(ActionEvent event)
                {
                // Passing null is harmless because onAccept never reads its event.
                onAccept((ActionEvent)null);
                }

/**
 * UtilI.commitEdits runs before any field is read. All results are cleared first so that values
 * from an earlier, rejected attempt don't carry over.
 */
private void onAccept(ActionEvent event)
            {
            UtilI.commitEdits(this);

            // Gather resulting prices to use:
            useSalePrices = false;
            useCostPrices = false;
            usePurchasePrices = false;
            margin = null;

            // Determine which prices to use:
            if (purchaseRadio.isSelected())
                {
                usePurchasePrices = true;
                }
            else if (costRadio.isSelected())
                {
                useCostPrices = true;
                }
            else if (saleRadio.isSelected())
                {
                useSalePrices = true;
                }
            else
                {
                // No option is preselected, so accepting before choosing one shows this warning
                // and keeps the dialog open.
                UtilI.showWarning(this, "Confirme valores a colocar en factura.");
                return;
                }

            // Determine margin:
            if (marginField.getText().length()>0)
                {
                // Get margin as number:
                if (!Validador.esBD(marginField.getText(), 0L, true, 2))
                    {
                    UtilI.showWarning(this, "Favor indique un correcto margen. Máximo 2 decimales, no negativo.");
                    marginField.requestFocus();
                    return;
                    }
                // The value is read through UtilI.getDecimal from the field itself rather than
                // parsed from the text checked above.
                margin = UtilI.getDecimal(marginField);

                }

            // Close dialog:
            setVisible(false);
            dispose();
            }

private void onCancel(ActionEvent event)
            {
            // Flag as cancelled and exit:
            cancelled = true;
            setVisible(false);
            dispose();
            }

private void onWindowClosing(WindowEvent event)
            {
            // Do same as at Cancel:
            cancelled = true;
            setVisible(false);
            dispose();
            }



}
