/*
 * Presents a small menu of four item kinds (product, service, discount, surcharge), each with a
 * "..." button that opens its own modal dialog for the owner given to the constructor. The
 * constructor stores ownerId, ownerType and allowMultiple, then hands the window to
 * UtilI.showWindow. Each picker handler passes this dialog as parent, plus ownerId and ownerType,
 * to its dialog and stores whatever that dialog's getResult returns in result. The layout is a
 * vertical BoxLayout of left-aligned rows, and the Close button and the window's close box both
 * end in the same hide-and-dispose step.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import reutil.UtilI;

/**
 * AddItemsDialog: Pequeño diálogo para agregar ítems (producto, servicio,
 * descuento o recargo).
 */
public class AddItemsDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Identifier and type of the record the new items belong to, forwarded unchanged to every
     * picker dialog.
     */
    private int ownerId;
    private int ownerType;
    private boolean allowMultiple;
    /**
     * Holds the value returned by the last picker opened; each button click replaces it, so
     * earlier picks are not kept here.
     */
    private Object result;

    /**
     * Initializes the dialog.
     */
    public AddItemsDialog(JDialog parent, boolean modal, int ownerId, int ownerType, boolean allowMultiple) {
        // The fields are assigned after the components are built but before UtilI.showWindow, so
        // the picker handlers find ownerId and ownerType already set once the dialog is handed
        // over.
        super(parent, modal);
        initComponents();
        pack();
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.allowMultiple = allowMultiple;
        UtilI.showWindow(this);
    }

    /**
     * Initializes the GUI components.
     */
    private void initComponents() {
        itemGroup = new ButtonGroup();
        mainPanel = new JPanel();
        topSpacerPanel = new JPanel();
        instructionPanel = new JPanel();
        instructionLabel = new JLabel();
        productRow = new JPanel();
        productButton = new JButton();
        productLabel = new JLabel();
        serviceRow = new JPanel();
        serviceButton = new JButton();
        serviceLabel = new JLabel();
        discountRow = new JPanel();
        discountButton = new JButton();
        discountLabel = new JLabel();
        surchargeRow = new JPanel();
        surchargeButton = new JButton();
        surchargeLabel = new JLabel();
        spacerPanel = new JPanel();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Agregar ítems");
        addWindowListener(this);

        // Y_AXIS stacks the rows top to bottom, and each child's alignmentX of 0 lines them up on
        // the left edge.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // A preferred size of 180 by 200 sets the packed size. Rows get a maximum of 32767 wide by
        // 30 high, so BoxLayout can widen them but not stretch them taller.
        mainPanel.setPreferredSize(new Dimension(180, 200));
        topSpacerPanel.setAlignmentX(0.0F);
        // Caps the top spacer at 10 pixels high so it only adds a small gap.
        topSpacerPanel.setMaximumSize(new Dimension(32767, 10));
        mainPanel.add(topSpacerPanel);

        // A zero vertical gap keeps the instruction text flush with the top of its 156 by 30
        // panel.
        instructionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        instructionPanel.setAlignmentX(0.0F);
        instructionPanel.setMinimumSize(new Dimension(156, 30));
        instructionPanel.setPreferredSize(new Dimension(156, 30));
        instructionLabel.setText("   Indique qué desea agregar :");

        instructionLabel.setVerticalAlignment(SwingConstants.TOP);
        instructionLabel.setVerticalTextPosition(SwingConstants.TOP);
        instructionPanel.add(instructionLabel);

        mainPanel.add(instructionPanel);

        // Each item row is a left-aligned FlowLayout with 10 pixels between the "..." button and
        // its caption; the same pattern repeats for service, discount and surcharge.
        productRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

        productRow.setAlignmentX(0.0F);
        productRow.setMaximumSize(new Dimension(32767, 30));
        productRow.setMinimumSize(new Dimension(85, 23));
        // All four buttons share the text "...", so actionPerformed tells them apart by object
        // identity, not by label.
        productButton.setText("...");
        productButton.addActionListener(this);

        productRow.add(productButton);

        productLabel.setText("Producto");
        productRow.add(productLabel);

        mainPanel.add(productRow);

        serviceRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

        serviceRow.setAlignmentX(0.0F);
        serviceRow.setMaximumSize(new Dimension(32767, 30));
        serviceRow.setMinimumSize(new Dimension(79, 23));
        serviceButton.setText("...");
        serviceButton.addActionListener(this);

        serviceRow.add(serviceButton);

        serviceLabel.setText("Servicio");
        serviceRow.add(serviceLabel);

        mainPanel.add(serviceRow);

        discountRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

        discountRow.setAlignmentX(0.0F);
        discountRow.setMaximumSize(new Dimension(32767, 30));
        discountButton.setText("...");
        discountButton.addActionListener(this);

        discountRow.add(discountButton);

        discountLabel.setText("Descuento");
        discountRow.add(discountLabel);

        mainPanel.add(discountRow);

        surchargeRow.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

        surchargeRow.setAlignmentX(0.0F);
        surchargeRow.setMaximumSize(new Dimension(32767, 30));
        surchargeButton.setText("...");
        surchargeButton.addActionListener(this);

        surchargeRow.add(surchargeButton);

        surchargeLabel.setText("Recargo");
        surchargeRow.add(surchargeLabel);

        mainPanel.add(surchargeRow);

        spacerPanel.setAlignmentX(0.0F);
        spacerPanel.setMinimumSize(new Dimension(10, 14));
        spacerPanel.setPreferredSize(new Dimension(10, 14));
        mainPanel.add(spacerPanel);

        // A right-aligned flow puts the Close button at the right edge of the bottom strip, with a
        // 1-pixel vertical gap inside its 25-pixel height.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        buttonPanel.setAlignmentX(0.0F);
        buttonPanel.setMaximumSize(new Dimension(32767, 30));
        buttonPanel.setMinimumSize(new Dimension(73, 25));
        buttonPanel.setPreferredSize(new Dimension(73, 25));
        closeButton.setText("Cerrar");
        closeButton.addActionListener(this);

        buttonPanel.add(closeButton);

        mainPanel.add(buttonPanel);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * actionPerformed: handles action events.
     *
     * @param evt ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Compares getSource against each button field in turn; only the five buttons built above
        // register this listener, and an unmatched source falls through with no effect.
        if (evt.getSource() == productButton) {
            openProductPicker(evt);
        } else if (evt.getSource() == serviceButton) {
            openServicePicker(evt);
        } else if (evt.getSource() == discountButton) {
            // The discount button opens ComponentSheet, and the surcharge button below opens
            // SurchargeDialog3.
            openDiscountPicker(evt);
        } else if (evt.getSource() == surchargeButton) {
            openSurchargePicker(evt);
        } else if (evt.getSource() == closeButton) {
            closeDialog(evt);
        }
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

    private void openProductPicker(ActionEvent evt) {
        // The picker is built with this dialog as parent and modal set to true, and getResult is
        // read from it right after construction; that value goes into result.
        result = (new ProductDetailDialog(this, true, ownerId, ownerType)).getResult();
    }

    private void openServicePicker(ActionEvent evt) {
        // Service items use ComplexProductEditor with the same owner arguments as the product
        // picker.
        result = (new ComplexProductEditor(this, true, ownerId, ownerType)).getResult();
    }

    private void openDiscountPicker(ActionEvent evt) {
        result = (new ComponentSheet(this, true, ownerId, ownerType)).getResult();
    }

    private void openSurchargePicker(ActionEvent evt) {
        result = (new SurchargeDialog3(this, true, ownerId, ownerType)).getResult();
    }

    private void closeDialog(ActionEvent evt) {
        // Hides, then disposes; result is left as the last picker set it.
        setVisible(false);
        dispose();
    }

    private void closeDialog(WindowEvent evt) {
        // Reached from windowClosing, so closing from the frame tears down the same way as the
        // Close button.
        setVisible(false);
        dispose();
    }

    private ButtonGroup itemGroup;
    private JLabel productLabel;
    private JPanel mainPanel;
    private JButton productButton;
    private JPanel instructionPanel;
    private JLabel instructionLabel;
    private JPanel topSpacerPanel;
    private JPanel productRow;
    private JPanel surchargeRow;
    private JButton surchargeButton;
    private JPanel serviceRow;
    private JButton serviceButton;
    private JLabel surchargeLabel;
    private JPanel discountRow;
    private JButton discountButton;
    private JPanel spacerPanel;
    private JPanel buttonPanel;
    private JLabel serviceLabel;
    private JLabel discountLabel;
    private JButton closeButton;
}
