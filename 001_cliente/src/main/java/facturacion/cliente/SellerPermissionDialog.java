/*
 * Lets the user pick one of three seller permissions for changing client data and hands the choice
 * back through getPermission. The constructor checks the radio button matching the value passed
 * in, and accept turns the checked button back into the same value: Client.SELLER_CANNOT_MODIFY,
 * Client.SELLER_ADD_ONLY, or 0 for the option that allows changes. Cancel and the window's close
 * control dispose the dialog without touching the stored value, which starts at -1.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.ent.Client;
import reutil.UtilI;

/**
 * Elegir el permiso del vendedor para modificar datos del cliente.
 */
public class SellerPermissionDialog extends JDialog
    implements ActionListener, WindowListener
{
    /**
     * Changes from -1 only when accept runs with a button checked; cancelling or closing the
     * window leaves it as it was.
     */
    private int permission = -1;

    /**
     * Muestra dialogo de permiso del vendedor.
     *
     * @param permission valor inicial de la opcion
     */
    public SellerPermissionDialog(JDialog owner, final boolean isModalFlag,
        final int permission)
    {
        super(owner, isModalFlag);
        initComponents();

        // Any value other than the three known ones leaves every button unchecked, so accept warns
        // until the user picks one. For example, passing -1 opens the dialog with nothing checked.
        if (permission == Client.SELLER_CANNOT_MODIFY)
        {
            cannotModifyRadio.setSelected(true);
        }
        else if (permission == Client.SELLER_ADD_ONLY)
        {
            addOnlyRadio.setSelected(true);
        }
        else if (permission == 0)
        {
            canModifyRadio.setSelected(true);
        }
        UtilI.showWindow(this); // center dialog
    }

    private void initComponents()
    {
        permissionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        cannotModifyRadio = new JRadioButton();
        canModifyRadio = new JRadioButton();
        addOnlyRadio = new JRadioButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        promptLabel = new JLabel();

        // Both DISPOSE_ON_CLOSE and onWindowClosing dispose the dialog, so closing the window
        // gives up the choice the same way Cancel does.
        setDefaultCloseOperation(
            javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sobre permiso del vendedor para modificar datos.");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // The ButtonGroup allows at most one of the three radios to be checked, so the chain of
        // checks in accept never sees two selected at once.
        permissionGroup.add(cannotModifyRadio);
        cannotModifyRadio.setText("El Vendedor NO PUEDE modificar datos del " +
            "cliente.");
        mainPanel.add(cannotModifyRadio, new AbsoluteConstraints(45, 45, -1, -1));

        permissionGroup.add(canModifyRadio);
        canModifyRadio.setText("El Vendedor S\u00cd PUEDE modificar datos del" +
            " cliente.");
        mainPanel.add(canModifyRadio, new AbsoluteConstraints(45, 72, -1, -1));

        permissionGroup.add(addOnlyRadio);
        addOnlyRadio.setText("El Vendedor S\u00d3LO puede agregar nuevas suc" +
            "ursales o lugares de entrega.");
        mainPanel.add(addOnlyRadio, new AbsoluteConstraints(45, 99, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(108, 162, 288, 36));

        promptLabel.setText("Elija opci\u00f3n sobre permiso del vendedor:");
        mainPanel.add(promptLabel, new AbsoluteConstraints(27, 18, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 207));

        pack();
    }

public void actionPerformed(final ActionEvent e)
{
    if (e.getSource() == acceptButton)
    {
        onAccept(e);
    }
    else if (e.getSource() == cancelButton)
    {
        cancel(e);
    }
}

public void windowActivated(final WindowEvent e)
{
}

public void windowClosed(final WindowEvent e)
{
}

public void windowClosing(final WindowEvent e)
{
    if (e.getSource() == SellerPermissionDialog.this)
    {
        onWindowClosing(e);
    }
}

public void windowDeactivated(final WindowEvent e)
{
}

public void windowDeiconified(final WindowEvent e)
{
}

public void windowIconified(final WindowEvent e)
{
}

public void windowOpened(final WindowEvent e)
{
}

/**
 * Maps the checked radio to its permission value and closes. With none checked it shows a warning,
 * keeps the dialog open and leaves permission unchanged.
 */
private void accept()
{
    if (cannotModifyRadio.isSelected())
    {
        permission = Client.SELLER_CANNOT_MODIFY;
    }
    else if (addOnlyRadio.isSelected())
    {
        permission = Client.SELLER_ADD_ONLY;
    }
    else if (canModifyRadio.isSelected())
    {
        permission = 0;
    }
    else
    {
        UtilI.showWarning(this, "Marque opci\u00f3n");
        return;
    }

    setVisible(false);
    dispose();
}

private void cancel(final ActionEvent e)
{
    setVisible(false);
    dispose();
}

/**
 * Meant to be read after the dialog has closed; -1 means no option was accepted.
 */
public int getPermission()
{

    return permission;
}

private void onWindowClosing(final WindowEvent e)
{
    setVisible(false);
    dispose();
}

private void onAccept(final ActionEvent e)
{
    accept();
}

    private ButtonGroup permissionGroup;
    private JButton acceptButton;
    private JButton cancelButton;
    private JLabel promptLabel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JRadioButton canModifyRadio;
    private JRadioButton addOnlyRadio;
    private JRadioButton cannotModifyRadio;
}
