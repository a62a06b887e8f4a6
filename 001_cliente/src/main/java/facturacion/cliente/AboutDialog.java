/*
 * Shows a fixed "About" dialog for the billing client. The constructor builds every component once
 * in initComponents, then hands the dialog to UtilI.showWindow. All text is hard-coded, and the
 * labels and read-only fields sit at absolute pixel positions inside one panel. The dialog is its
 * own action, mouse and window listener, and each handler checks the event source before acting.
 * The Accept button and the window's close box both reach the same hide-and-dispose step, and a
 * click on the blue link label opens a fixed web address through UtilI.openUrl.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilI;

/**
 * Implements the three listener interfaces directly rather than using adapters, so every
 * MouseListener and WindowListener method must be present even when empty; only mouseClicked,
 * windowClosing and actionPerformed do anything.
 */
public class AboutDialog extends JDialog implements ActionListener, MouseListener, WindowListener {

    /**
     * Initializes the dialog.
     */
    public AboutDialog(JFrame parent, boolean modal) {
        // The parent frame and modal flag go to JDialog, and all components are built before
        // UtilI.showWindow is called, so the dialog is complete by the time it is handed over.
        super(parent, modal);
        initComponents();
        UtilI.showWindow(this);
    }

    /**
     * Initializes the GUI components.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        authorLabel = new JLabel();
        acceptButton = new JButton();

        emailLabel = new JLabel();
        authorField = new JTextField();
        emailField = new JTextField();
        webLabel = new JLabel();
        versionLabel = new JLabel();
        versionField = new JTextField();
        versionColon = new JLabel();
        authorColon = new JLabel();
        emailColon = new JLabel();
        webColon = new JLabel();
        noFreewareLabel = new JLabel();
        licenseLabel = new JLabel();
        phoneLabel = new JLabel();
        phoneColon = new JLabel();
        phoneField = new JTextField();
        cellLabel = new JLabel();
        cellColon = new JLabel();
        cellField = new JTextField();
        webLink = new JLabel();
        copyrightLabel = new JLabel();

        // Closing from the title bar disposes the dialog; windowClosing below also hides and
        // disposes it explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Acerca de Layla-facturación");
        addWindowListener(this);
        // AbsoluteLayout places each component at the x and y given in its AbsoluteConstraints; a
        // width or height of -1 means the component's preferred size is used.
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        // Style 3 is Font.BOLD | Font.ITALIC (1 | 2).
        titleLabel.setFont(new java.awt.Font("MS Sans Serif", 3, 12));
        titleLabel.setText("LAYLA-FACTURACIÓN");
        contentPanel.add(titleLabel, new AbsoluteConstraints(18, 18, -1, -1));

        authorLabel.setText("Autor");
        // Rows step down 27 pixels: version at y 63, author 90, e-mail 117, web 144, phone 171,
        // cell 198. Captions start at x 18, colons at x 72 and values at x 99, so a new row must
        // keep this spacing to stay aligned.
        contentPanel.add(authorLabel, new AbsoluteConstraints(18, 90, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new AbsoluteConstraints(135, 333, -1, -1));

        emailLabel.setText("E-mail");
        contentPanel.add(emailLabel, new AbsoluteConstraints(18, 117, -1, -1));

        // The value fields are non-editable text fields, so their text can be selected and copied
        // but not changed; each is fixed at 207 pixels wide.
        authorField.setEditable(false);
        authorField.setText("Nombre Apellido Ejemplo");
        contentPanel.add(authorField, new AbsoluteConstraints(99, 90, 207, -1));

        emailField.setEditable(false);
        emailField.setText("contacto@correo.example");
        contentPanel.add(emailField, new AbsoluteConstraints(99, 117, 207, -1));

        webLabel.setText("Web");
        contentPanel.add(webLabel, new AbsoluteConstraints(18, 144, -1, -1));

        versionLabel.setText("Versión");
        contentPanel.add(versionLabel, new AbsoluteConstraints(18, 63, -1, -1));

        versionField.setEditable(false);
        versionField.setText("05-MAR-2013-2");
        contentPanel.add(versionField, new AbsoluteConstraints(99, 63, 207, -1));

        versionColon.setText(":");
        contentPanel.add(versionColon, new AbsoluteConstraints(72, 63, -1, -1));

        authorColon.setText(":");
        contentPanel.add(authorColon, new AbsoluteConstraints(72, 90, -1, -1));

        emailColon.setText(":");
        contentPanel.add(emailColon, new AbsoluteConstraints(72, 117, -1, -1));

        webColon.setText(":");
        contentPanel.add(webColon, new AbsoluteConstraints(72, 144, -1, -1));

        noFreewareLabel.setText("Este Software NO es freeware");
        contentPanel.add(noFreewareLabel, new AbsoluteConstraints(18, 243, -1, -1));

        licenseLabel.setText("Requiere licencia firmada por el autor con lápiz pasta.");
        contentPanel.add(licenseLabel, new AbsoluteConstraints(18, 261, -1, -1));

        phoneLabel.setText("Fono");
        contentPanel.add(phoneLabel, new AbsoluteConstraints(18, 171, -1, -1));

        phoneColon.setText(":");
        contentPanel.add(phoneColon, new AbsoluteConstraints(72, 171, -1, -1));

        phoneField.setEditable(false);
        phoneField.setText("(02) 2 555 0100");
        contentPanel.add(phoneField, new AbsoluteConstraints(99, 171, 207, -1));

        cellLabel.setText("Celular");
        contentPanel.add(cellLabel, new AbsoluteConstraints(18, 198, -1, -1));

        cellColon.setText(":");
        contentPanel.add(cellColon, new AbsoluteConstraints(72, 198, -1, -1));

        cellField.setEditable(false);
        cellField.setText("(09) 5555 0199");
        contentPanel.add(cellField, new AbsoluteConstraints(99, 198, 207, -1));

        // Pure blue text makes the label look like a link; it reacts to clicks only because this
        // dialog is registered as its mouse listener.
        webLink.setForeground(new java.awt.Color(0, 0, 255));
        webLink.setText("http://www.facturacion.example");
        webLink.addMouseListener(this);

        // Unlike the other value cells, the link has no fixed width, so it takes the preferred
        // width of its text.
        contentPanel.add(webLink, new AbsoluteConstraints(99, 144, -1, -1));

        copyrightLabel.setText("(C) 2007, N.I. 161575.");
        contentPanel.add(copyrightLabel, new AbsoluteConstraints(18, 288, -1, -1));

        // The panel fills a 324 by 369 area at the origin, which pack then uses to size the
        // dialog; the Accept button at y 333 and the bottom text at y 288 must stay inside it.
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 324, 369));

        pack();
    }

    /**
     * actionPerformed: handles action events.
     *
     * @param evt ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the Accept button is wired to this listener, but the source check keeps any other
        // source from closing the dialog.
        if (evt.getSource() == acceptButton) {
            closeDialog(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Fires on a full press-and-release over the label; the other mouse callbacks are left
        // empty.
        if (evt.getSource() == webLink) {
            openWebsite(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * windowActivated: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowActivated(WindowEvent evt) {
    }

    /**
     * windowClosed: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowClosed(WindowEvent evt) {
    }

    /**
     * windowClosing: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        // Reached when the user closes the window from its frame, sharing the teardown used by
        // Accept.
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    /**
     * windowDeactivated: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    /**
     * windowDeiconified: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    /**
     * windowIconified: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowIconified(WindowEvent evt) {
    }

    /**
     * windowOpened: handles window events
     *
     * @param evt WindowEvent
     */
    @Override
    public void windowOpened(WindowEvent evt) {
    }

    private void openWebsite(MouseEvent evt) {
        // The address opened here is a separate literal from the link label's text, so changing
        // one does not change the other.
        UtilI.openUrl("http://www.facturacion.example");
    }

    private void closeDialog(ActionEvent evt) {
        // Hides first, then releases the window's native resources; the event argument is not
        // used, and the overload only matches the ActionEvent caller.
        setVisible(false);
        dispose();
    }

    /**
     * Same teardown as the ActionEvent overload, reached from windowClosing.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private JButton acceptButton;
    private JLabel emailColon;
    private JLabel webColon;
    private JLabel phoneLabel;
    private JLabel phoneColon;
    private JLabel cellLabel;
    private JLabel cellColon;
    private JLabel webLink;
    private JLabel copyrightLabel;
    private JLabel authorLabel;
    private JLabel emailLabel;
    private JLabel webLabel;
    private JLabel versionLabel;
    private JLabel noFreewareLabel;
    private JLabel licenseLabel;
    private JLabel versionColon;
    private JLabel authorColon;
    private JPanel contentPanel;
    private JTextField phoneField;
    private JTextField cellField;
    private JLabel titleLabel;
    private JTextField authorField;
    private JTextField emailField;
    private JTextField versionField;
}
