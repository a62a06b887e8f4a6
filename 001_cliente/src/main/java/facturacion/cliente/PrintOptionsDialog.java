/*
 * Asks whether an invoice should be printed with full details or with only its guide numbers. The
 * constructor builds the form with full printing preselected, puts focus on Aceptar and shows the
 * window. Aceptar stores 0 for full printing or 1 for numbers only in printMode. Cancelar or
 * closing the window leaves it at -1. Callers read getPrintMode after the dialog closes.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class PrintOptionsDialog extends JDialog implements ActionListener, ItemListener, WindowListener
            {
// Data
private int printMode = -1;

public PrintOptionsDialog(javax.swing.JDialog owner, boolean modal)
            {
            super(owner, modal);


            // Create and set up components:
            initComponents();


            // Default focus to accept button:
            acceptButton.requestFocus();

            // Show dialog:
            UtilI.showWindow(this);
            }

private javax.swing.JButton acceptButton;
private javax.swing.JButton cancelButton;
private javax.swing.ButtonGroup modeGroup;
private javax.swing.JLabel questionLabel;
private javax.swing.JPanel contentPanel;
private javax.swing.JRadioButton summaryOnlyRadio;
private javax.swing.JRadioButton fullPrintRadio;

private void initComponents()
{
    modeGroup = new javax.swing.ButtonGroup();
    contentPanel = new javax.swing.JPanel();
    questionLabel = new javax.swing.JLabel();
    acceptButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    fullPrintRadio = new javax.swing.JRadioButton();
    summaryOnlyRadio = new javax.swing.JRadioButton();

    // The window's own dispose and onWindowClosing both close the dialog without touching
    // printMode.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Impresión de factura");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
    contentPanel.setLayout(new AbsoluteLayout());

    questionLabel.setText("Imprimir detalles o sólo números de guías?");
    questionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    questionLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    contentPanel.add(questionLabel, new AbsoluteConstraints(18, 18, -1, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    contentPanel.add(acceptButton, new AbsoluteConstraints(117, 153, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    contentPanel.add(cancelButton, new AbsoluteConstraints(198, 153, -1, -1));

    modeGroup.add(fullPrintRadio);
    // Full printing starts selected and both radios share one group, so exactly one option is
    // always selected.
    fullPrintRadio.setSelected(true);
    fullPrintRadio.setText("Impresión normal (con detalles)");
    fullPrintRadio.addItemListener(this);
    contentPanel.add(fullPrintRadio, new AbsoluteConstraints(18, 54, -1, -1));

    modeGroup.add(summaryOnlyRadio);
    summaryOnlyRadio.setText("Sólo números de guías, sin detalles.");
    summaryOnlyRadio.addItemListener(this);
    contentPanel.add(summaryOnlyRadio, new AbsoluteConstraints(18, 81, -1, -1));

    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 279, 189));

    pack();
}


@Override
public void actionPerformed(ActionEvent event)
            {
            if (event.getSource()==acceptButton) { onAccept(event); }
            else if (event.getSource()==cancelButton) { onCancel(event); }
            }

@Override
public void itemStateChanged(ItemEvent event)
            {
            if (event.getSource()==fullPrintRadio) { onFullPrintSelected(event); }
            else if (event.getSource()==summaryOnlyRadio) { onSummaryOnlySelected(event); }

            }

@Override public void windowActivated(WindowEvent event) { }
@Override public void windowClosed(WindowEvent event) { }
@Override public void windowClosing(WindowEvent event) { if (event.getSource()==this) { onWindowClosing(event); } }

@Override public void windowDeactivated(WindowEvent event) { }
@Override public void windowDeiconified(WindowEvent event) { }
@Override public void windowIconified(WindowEvent event) { }
@Override public void windowOpened(WindowEvent event) { }


/**
 * Focus moves back to Aceptar whenever an option becomes selected, ready for confirmation.
 */
private void onSummaryOnlySelected(ItemEvent event)
                {
                if (summaryOnlyRadio.isSelected())
                    {
                    acceptButton.requestFocus();
                    }
                }

private void onFullPrintSelected(ItemEvent event)
                {
                if (fullPrintRadio.isSelected())
                    {
                    acceptButton.requestFocus();
                    }
                }

private void onAccept(ActionEvent event)
            {
            // Because one option is always selected, the else branch means numbers only.
            if (fullPrintRadio.isSelected())
                {
                printMode = 0;
                }
            else
                {
                printMode = 1;
                }
            setVisible(false);
            dispose();
            }

/**
 * Leaves printMode at -1, so a cancelled dialog is told apart from an accepted one.
 */
private void onCancel(ActionEvent event)
            {
            setVisible(false);
            dispose();
            }

/**
 * Read after the dialog closes: -1 if dismissed, otherwise 0 or 1 as set by onAccept.
 */
public int getPrintMode()
            {
            return printMode;
            }

private void onWindowClosing(WindowEvent event)
            {
            // Do same as at Cancel:
            setVisible(false);
            dispose();
            }



}
