/*
 * Edits one line of a sales document in a modal Swing dialog and hands back an edited copy. Every
 * constructor stores its options and then calls applyItem. applyItem builds the widgets, derives
 * docType and quantity limits from the document's class, loads a copy of the line into the fields,
 * sets editability through updateEnabledState and finally shows the window. The dialog is its own
 * listener for actions, focus, items, keys and mouse events, and each callback routes on the event
 * source to a private handler working on the shared workingLine copy and the widgets.
 * acceptChanges checks the fields in a fixed order, writes them into workingLine, stores that copy
 * as the result and closes; getResult returns it, or null when neither an accept nor a product
 * correction stored it.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Delivery;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.ItemGroup;
import facturacion.ent.NotaVenta;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.SerialNumber;
import facturacion.ent.Supplier2;
import facturacion.ent.Tax;
import facturacion.ent.TaxLine;
import facturacion.ent.WorkOrder5;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One instance serves one line. All mutable state lives in instance fields that applyItem sets up
 * once. Handlers call updateEnabledState after any change that affects widget states: the serial
 * edit state, the tax list, the supplier or the radio selections.
 */
public class ProductLineDialog extends JDialog implements ActionListener, FocusListener, ItemListener, KeyListener, MouseListener {

    /**
     * Compared with 2, 3 and 4 across the dialog. With 3, the quantity, measurement and
     * dimension-unit controls are editable, and price and discount follow readOnlyFields. With 2,
     * accept, cancel and the description editors are disabled and the correct-product controls
     * appear. With 4, the description gets first focus and quotes may reopen price editing. Values
     * other than 3 keep quantity and measurements read-only.
     */
    private int mode;
    /**
     * When true, updateEnabledState locks quantity, description, price, discount and every tax
     * control as its final step, overriding all earlier rules.
     */
    private boolean readOnly = false;
    /**
     * Set only by the two constructors that take it; -1 otherwise.
     */
    private int selectedIndex = -1;
    /**
     * Copy of the caller's line made in applyItem. Handlers write to this copy rather than to the
     * caller's line, and acceptChanges returns it as the result.
     */
    private DocumentLine workingLine;
    /**
     * The line as passed in; read again only by cancelSerials, to restore the serial numbers.
     */
    private DocumentLine sourceLine;
    private Object document;
    /**
     * Null until acceptChanges or correctProduct assigns workingLine. Closing through cancel
     * leaves whatever was stored, so a product correction followed by cancel still yields a
     * non-null result.
     */
    private Object result = null;
    /**
     * ItemGroup constant from the constructor, 0 when none is given. It picks the area unit for
     * calculeMeters, the price label, which panels show and which dimension checks acceptChanges
     * runs.
     */
    private int groupType = 0;
    private boolean viewOnly = false;
    /**
     * priceListId through showStock are set only by the long constructor. They are passed to
     * priceForLine in onQuantityEnter, which calls it only when showPreviousPrice is true.
     */
    private int priceListId = -1;
    private int clientId = -1;
    private int originId = -1;
    private int clientPriceLevel = 0;
    private boolean showPreviousPrice = false;
    private boolean showStock = false;
    /**
     * DocumentTypes code derived in applyItem from the document's class; dispatch guides and
     * invoices supply their own documentType. It stays 0 for a document of none of the listed
     * classes. saveSerials and the first-focus choice read it.
     */
    private int docType;
    /**
     * Upper bound on the quantity, copied from the line's quantityTotal for certain invoice types.
     * acceptChanges applies no bound when it is null, zero or negative.
     */
    private BigDecimal maxQuantity = null;
    /**
     * True keeps the price, discount, tax and sales-price controls open to editing in mode 3, and
     * lets loadStockTables load history. applyItem sets it false for kind B or C remote or
     * direct-sale invoices whose line has reference lines.
     */
    private boolean readOnlyFields = true;
    /**
     * Sales history report filled by loadStockTables. salesTable shows its rows, and
     * copyDiscountFromSale reads cells from it by the same row index. Null means nothing was
     * loaded.
     */
    private Informe salesHistory;
    /**
     * Serial edit state: 1 at start, 4 after onEditSerials, 2 after saveSerials or cancelSerials.
     * Only the value 4 is tested; it enables save, cancel, the input field and deletions.
     */
    private int usedSerials = 1;
    private JButton acceptExtButton;
    private JButton addSerialButton;
    private JButton cancelButton;
    private JButton cancelExtButton;
    private JButton cancelSerialButton;
    private JButton correctProductButton;
    private ButtonGroup taxOptions;
    private ButtonGroup dimensionOptions;
    private JButton acceptButton;
    private JButton saveSerialButton;
    private JButton addTaxButton;
    private JButton modifSerialButton;
    private JButton useSalesPriceButton;
    private JButton addSupplierButton;
    private JButton removeTaxButton;
    private JButton removeSupplierButton;
    private JButton useDefaultDescButton;
    private JButton extDescButton;
    private JButton viewProductButton;
    private JCheckBox printDescOnlyCheckbox;
    private JLabel extDescLabel;
    private JLabel secondSerialTitleLabel;
    private JLabel urlLabel;
    private JLabel costDollarLabel;
    private JLabel netCostLabel;
    private JLabel descriptionLabel;
    private JLabel supplierLabel;
    private JLabel serialNumberLabel;
    private JLabel serialNumbersHintLabel;
    private JLabel firstSerialTitleLabel;
    private JPanel dataPanel;
    private JPanel serialPanel;
    private JPanel stockPanel;
    private JPanel extButtonPanel;
    private JPanel warehousesPanel;
    private JPanel historyPanel;
    private JScrollPane extScroll;
    private JScrollPane descriptionScroll;
    private JScrollPane stockScroll;
    private JScrollPane warehouseScroll;
    private JScrollPane historyScroll;
    private JScrollPane serialScroll;
    private JTable stockTable;
    private JTable warehouseTable;
    private JTable historyTable;
    private JLabel quantityLabel;
    private JLabel correctProductLabel;
    private JLabel dollarLabel;
    private JLabel percentLabel;
    private JLabel discountLabel;
    private JLabel measurementsLabel;
    private JLabel ivaLabel;
    private JLabel metersLabel;
    private JLabel serialInputLabel;
    private JLabel dollarSignLabel;
    private JLabel priceHintLabel;
    private JLabel useSalesPriceTextLabel;
    private JLabel useDefaultDescTextLabel;
    private JLabel useDefaultDescExtLabel;
    private JLabel infoLabel;
    private JLabel viewProductLabel;
    private JPanel inventoryPanel;
    private JPanel extendedDescriptionPanel;
    private JPanel measurementsPanel;
    private JPanel taxPanel;
    private JPanel serialButtonPanel;
    private JPanel measurementTypePanel;
    private JPanel mainPanel;
    private JPanel costPanel;
    private JPanel featuresTabPanel;
    private JRadioButton cmRadioButton;
    private JRadioButton libreRadioButton;
    private JRadioButton mmRadioButton;
    private JRadioButton mXmRadio;
    private JRadioButton exemptRadio;
    private JRadioButton netRadio;
    private JScrollPane salesScroll;
    private JTabbedPane mainTabs;
    private JTable salesTable;
    private JTable serialTable;
    private JTextField quantityField;
    private JTextField netCostField;
    private JTextArea descriptionArea;
    private JTextArea extDescArea;
    private JTextField discountField;
    private JTextField measurementsField;
    private JTextField additionalTaxField;
    private JTextField metersField;
    private JTextField serialInputField;
    private JTextField priceField;
    private JTextField supplierField;
    private JTextField urlField;

    /**
     * Simplest form: group type 0 and every option at its field default.
     */
    public ProductLineDialog(JDialog parent, boolean modal, DocumentLine line, Object document, int mode) {
        super(parent, modal);
        applyItem(line, 0, document, mode);
    }

    /**
     * Same as the first constructor, but also records selectedIndex before applyItem runs.
     */
    public ProductLineDialog(JDialog parent, boolean modal, DocumentLine line, Object document, int mode, int selectedIndex) {
        super(parent, modal);
        this.selectedIndex = selectedIndex;
        applyItem(line, 0, document, mode);
    }

    /**
     * Takes the pricing context used when Enter is pressed in the quantity field of a locked line.
     * The fields must be set before applyItem, since the dialog is shown at its end.
     */
    public ProductLineDialog(JDialog parent, boolean modal, DocumentLine line, Object document, int mode, int priceListId, int clientId, int originId, int clientPriceLevel, boolean showPreviousPrice, boolean showStock) {
        super(parent, modal);
        this.priceListId = priceListId;
        this.clientId = clientId;
        this.originId = originId;
        this.clientPriceLevel = clientPriceLevel;
        this.showPreviousPrice = showPreviousPrice;
        this.showStock = showStock;
        applyItem(line, 0, document, mode);
    }

    /**
     * viewOnly is stored first so that updateEnabledState, run inside applyItem, can lock the
     * price, discount, description and tax controls.
     */
    public ProductLineDialog(JDialog parent, boolean modal, DocumentLine line, Object document, int mode, boolean viewOnly) {
        super(parent, modal);
        this.viewOnly = viewOnly;
        applyItem(line, 0, document, mode);
    }

    /**
     * Passes groupType through, which turns on the dimension and area handling for item documents.
     */
    public ProductLineDialog(JDialog parent, boolean modal, DocumentLine line, int groupType, Object document, int mode) {
        super(parent, modal);
        applyItem(line, groupType, document, mode);
    }

    /**
     * Group type plus selectedIndex; otherwise identical to the previous constructor.
     */
    public ProductLineDialog(JDialog parent, boolean modal, DocumentLine line, int groupType, Object document, int mode, int selectedIndex) {
        super(parent, modal);
        this.selectedIndex = selectedIndex;
        applyItem(line, groupType, document, mode);
    }

    /**
     * Runs once per dialog, in this order. Widgets must exist before anything else, and docType
     * and maxQuantity are settled before the line is copied. Fields are then filled per document
     * class. updateEnabledState runs before focus is chosen, because the focus targets depend on
     * editability, and showWindow comes last. The two early returns on lookup failure dispose the
     * dialog without showing it.
     */
    private void applyItem(DocumentLine line, int groupType, Object document, int mode) {
        initComponents();
        // Adding serials to the description is possible only in mode 3.
        addSerialButton.setEnabled(mode == 3);
        // Without the detail feature, the history label and table are hidden and the window
        // shrinks by 130 pixels. That is the strip they occupy below the tabs: the label at y 405,
        // the table ending at y 504.
        if (!AppContext.detailEnabled) {
            infoLabel.setVisible(false);
            salesScroll.setVisible(false);
            this.setSize(this.getSize().width, this.getSize().height - 130);
        }
        // The warehouse-origin tab is removed before display. loadStockTables fills salesTable
        // below the tabs, not the tables on this tab.
        mainTabs.remove(inventoryPanel);

        // Quote, NotaVenta, WorkOrder5 and Delivery map to fixed types; DispatchGuide and Invoice
        // carry their own documentType.
        if (document instanceof Quote) {
            docType = DocumentTypes.TYPE_QUOTE;
        } else if (document instanceof NotaVenta) {
            docType = DocumentTypes.TYPE_NOTA_VENTA;
        } else if (document instanceof DispatchGuide) {
            docType = ((DispatchGuide) document).documentType;
        } else if (document instanceof Invoice) {
            docType = ((Invoice) document).documentType;
            // Remote or direct-sale invoices cap the quantity at the original line's
            // quantityTotal. For kind B or C with reference lines, readOnlyFields becomes false,
            // which closes price, discount and tax editing. Lines that also have serial numbers
            // and a positive total get a listener that rescales the discount as the quantity is
            // typed.
            if (docType == DocumentTypes.TYPE_REMOTE || DocumentTypes.isDirectSale(docType)) {
                Invoice invoice = (Invoice) document;
                this.maxQuantity = line.quantityTotal;
                if ((invoice.kind == Invoice.KIND_B || invoice.kind == Invoice.KIND_C) && line.referenceLines.size() > 0) {
                    readOnlyFields = false;
                    if (line.hasSerialNumbers() && line.quantityTotal.compareTo(BigDecimal.ZERO) > 0) {
                        addQuantityListener();
                    }
                }
            } else if (DocumentTypes.isRequiresDetail(docType)) {
                // Invoice types that require detail cap the quantity only for kind A, with
                // reference lines and a positive total.
                if (((Invoice) document).kind == Invoice.KIND_A && line.referenceLines.size() > 0 && line.quantityTotal.compareTo(BigDecimal.ZERO) > 0) {
                    this.maxQuantity = line.quantityTotal;
                }
            }
        } else if (document instanceof WorkOrder5) {
            docType = DocumentTypes.TYPE_WORK_ORDER;
        } else if (document instanceof Delivery) {
            docType = DocumentTypes.TYPE_DELIVERY;
        }
        // From here on, handlers write to the copy; sourceLine keeps the caller's object for
        // restoring serial numbers.
        workingLine = line.copy();
        sourceLine = line;
        // The serial-number tab is removed before display, and no code in the dialog adds it back.
        mainTabs.remove(featuresTabPanel);
        // The checkbox is hidden but still carries the line's flag, so acceptChanges writes the
        // loaded value back.
        printDescOnlyCheckbox.setSelected(line.printDescriptionOnly == 1);
        printDescOnlyCheckbox.setVisible(false);
        if (document instanceof Invoice) {
            printDescOnlyCheckbox.setText("imprimir s\u00f3lo descripci\u00f3n y total");
        }

        // Only quotes show the extended description, the technical sheet URL and the cost panel.
        // The supplier name lookup runs only when a supplier is set and serials are enabled. A
        // failure shows the error and disposes the dialog before it is ever shown.
        if (document instanceof Quote) {
            extDescArea.setText(Util.toDisplayText(line.extendedDescription));
            urlField.setText(line.techSheetUrl);
            if (line.supplierId != 0 && AppContext.serialsEnabled) {
                String supplierName;
                try {
                    supplierName = AppContext.CatalogService.getSupplierName(AppContext.Session, line.supplierId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    this.dispose();
                    return;
                }
                supplierField.setText(supplierName);
            }
            // A zero cost leaves the field empty, which acceptChanges reads back as zero.
            if (line.netCost.compareTo(BigDecimal.ZERO) != 0) {
                UtilI.setDecimal(netCostField, Util.quitarCeros(line.netCost));
            }
        } else {
            mainTabs.remove(extendedDescriptionPanel);
            costPanel.setVisible(false);
        }

        // Even for quotes, the cost panel stays hidden when serials are disabled.
        if (!AppContext.serialsEnabled) {
            costPanel.setVisible(false);
        }
        this.groupType = groupType;
        this.document = document;
        this.mode = mode;
        // Only the first additional tax is shown; pickTax keeps at most one in the list.
        if (line.taxes.additionalTaxes.size() != 0) {
            additionalTaxField.setText(((TaxLine) line.taxes.additionalTaxes.get(0)).name);
        }
        // Correct-product controls appear only in mode 2. updateEnabledState may still disable the
        // button by permission or for remote invoices.
        correctProductButton.setVisible(mode == 2);
        correctProductLabel.setVisible(mode == 2);
        // Measurements start visible only for quotes; the group-type branch below may hide them
        // again.
        measurementsPanel.setVisible(document instanceof Quote);
        // The Libre radio is hidden but stays in the group, selected by default, and still means
        // free-text dimensions with no area computed.
        libreRadioButton.setVisible(false);
        // The area label's unit follows the group; GROUP_M2 keeps the default METROS 2 text.
        if (groupType == ItemGroup.GROUP_CM2) {
            metersLabel.setText("=> CMs 2");
        } else if (groupType == ItemGroup.GROUP_MM2) {
            metersLabel.setText("=> MMs 2");
        }

        // a trailing "f" in the price field marks a price that already includes taxes
        if (document instanceof DispatchGuide) {
            // Dispatch guides of a non-default kind hide every discount and tax control. The
            // discount block further down is then skipped, because discountLabel is no longer
            // visible.
            DispatchGuide dispatchGuide = (DispatchGuide) document;
            priceHintLabel.setText("Precio U. NETO");
            if (dispatchGuide.taxIncluded == 1) {
                priceHintLabel.setText("Precio U. C/IVA");
            }
            if (dispatchGuide.kind != DispatchGuide.KIND_DEFAULT) {
                discountLabel.setVisible(false);
                percentLabel.setVisible(false);
                dollarLabel.setVisible(false);
                discountField.setVisible(false);
                useSalesPriceTextLabel.setVisible(false);
                useSalesPriceButton.setVisible(false);
                ivaLabel.setVisible(false);
                netRadio.setVisible(false);
                exemptRadio.setVisible(false);
                taxPanel.setVisible(false);
            }
            // A stored tax-inclusive price is shown with the f marker (for example 1190 becomes
            // 1190f), so acceptChanges converts it back to a net price. Otherwise the net price is
            // shown, even when zero.
            if (line.unitPriceWithTax.compareTo(BigDecimal.ZERO) > 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPriceWithTax, Informe.N_DEC_MIN_VISTOS_PREC)) + "f");
            } else {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
            // History loads only when the document's priceDecimals exceeds 1; the same rule
            // applies to invoices and sales notes below.
            if (dispatchGuide.priceDecimals > 1) {
                loadStockTables();
            }
        } else if (document instanceof Invoice) {
            priceHintLabel.setText("Precio U. NETO");
            if (((Invoice) document).taxIncluded == 1) {
                priceHintLabel.setText("Precio U. C/IVA");
            }
            // Unlike dispatch guides, a zero net price leaves the field empty here.
            if (line.unitPriceWithTax.compareTo(BigDecimal.ZERO) > 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPriceWithTax, Informe.N_DEC_MIN_VISTOS_PREC)) + "f");
            } else if (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
            if (((Invoice) document).priceDecimals > 1) {
                loadStockTables();
            }
        } else if (document instanceof NotaVenta) {
            priceHintLabel.setText("Precio U. NETO");
            if (((NotaVenta) document).taxIncluded == 1) {
                priceHintLabel.setText("Precio U. C/IVA");
            }
            // No f marker is added for sales notes, deliveries or work orders; their stored net
            // price is shown as is.
            if (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
            if (((NotaVenta) document).priceDecimals > 1) {
                loadStockTables();
            }
        } else if (document instanceof Delivery) {
            priceHintLabel.setText("Precio U. NETO");
            if (((Delivery) document).taxIncluded == 1) {
                priceHintLabel.setText("Precio U. C/IVA");
            }
            if (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        } else if (DocumentTypes.isItemDocument(document)) {
            if (document instanceof Quote) {
                priceHintLabel.setText("Precio U. NETO");
                if (((Quote) document).taxIncluded == 1) {
                    priceHintLabel.setText("Precio U. C/IVA");
                }
            }
            priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            // Type 0 is free text: the saved dimensionsText is restored unchanged.
            if (line.dimensionType == 0) {
                libreRadioButton.setSelected(true);
                measurementsField.setText(line.dimensionsText);
            } else if (line.dimensionType == DocumentLine.DIM_CM) {
                cmRadioButton.setSelected(true);
                if (line.singleDimension == 0) {
                    measurementsField.setText(Util.getCifraConPuntos(line.dimWidth) + " X " + Util.getCifraConPuntos(line.dimHeight));
                } else {
                    measurementsField.setText(Util.getCifraConPuntos(line.dimWidth));
                }
            } else if (line.dimensionType == DocumentLine.DIM_M) {
                mXmRadio.setSelected(true);
                if (line.singleDimension == 0) {
                    measurementsField.setText(Util.getCifraConPuntos(line.dimWidth) + " X " + Util.getCifraConPuntos(line.dimHeight));
                } else {
                    measurementsField.setText(Util.getCifraConPuntos(line.dimWidth));
                }
            } else if (line.dimensionType == DocumentLine.DIM_MM) {
                mmRadioButton.setSelected(true);
                if (line.singleDimension == 0) {
                    measurementsField.setText(Util.getCifraConPuntos(line.dimWidth) + " X " + Util.getCifraConPuntos(line.dimHeight));
                } else {
                    measurementsField.setText(Util.getCifraConPuntos(line.dimWidth));
                }
            }
            // Group 0 hides the measurements. GROUP_TOTAL makes the price field carry the line
            // total and hides all discount controls, so the discount block below is skipped.
            if (groupType == 0) {
                measurementsPanel.setVisible(false);
            } else if (groupType == ItemGroup.GROUP_TOTAL) {
                measurementsPanel.setVisible(false);
                priceHintLabel.setText("Total");
                if (line.lineTotal.compareTo(BigDecimal.ZERO) != 0) {
                    priceField.setText("" + line.lineTotal);
                } else {
                    priceField.setText("");
                }
                discountLabel.setVisible(false);
                percentLabel.setVisible(false);
                dollarLabel.setVisible(false);
                discountField.setVisible(false);
                useSalesPriceTextLabel.setVisible(false);
                useSalesPriceButton.setVisible(false);
            } else if (groupType == ItemGroup.GROUP_DIMLESS) {
                measurementTypePanel.setVisible(false);
            } else if (groupType == ItemGroup.GROUP_M2) {
                // priceByArea switches the label to a per-area price. A line without a unit starts
                // in centimetres for M2 and CM2 groups, and in millimetres for MM2.
                if (line.priceByArea == 1) {
                    priceHintLabel.setText("Precio x M2");
                }
                if (line.dimensionType == 0) {
                    cmRadioButton.setSelected(true);
                }
            } else if (groupType == ItemGroup.GROUP_CM2) {
                if (line.priceByArea == 1) {
                    priceHintLabel.setText("Precio x CM2");
                }
                if (line.dimensionType == 0) {
                    cmRadioButton.setSelected(true);
                }
            } else if (groupType == ItemGroup.GROUP_MM2) {
                if (line.dimensionType == 0) {
                    mmRadioButton.setSelected(true);
                }
            } else if (groupType == ItemGroup.GROUP_NOTE) {
                measurementsPanel.setVisible(false);
                quantityLabel.setVisible(false);
                quantityField.setVisible(false);
                priceHintLabel.setText("Precio");
            }
        } else if (document instanceof WorkOrder5) {
            priceHintLabel.setText("Precio U. NETO");
            if (((WorkOrder5) document).taxIncluded == 1) {
                priceHintLabel.setText("Precio U. C/IVA");
            }
            if (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                priceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            }
        }
        // Deliveries always reload the product description before display. The text goes into the
        // caller's line and the text area, and reaches workingLine only when acceptChanges reads
        // the area. A failure closes the dialog unshown.
        if (document instanceof Delivery) {
            try {
                line.description = AppContext.CatalogService.loadDescriptionText(AppContext.Session, line.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                this.setVisible(false);
                this.dispose();
                return;
            }
        }
        descriptionArea.setText(Util.toDisplayText(line.description));
        // A zero quantity leaves the field empty; mode 3 then presets 1 further down.
        if (line.quantity.compareTo(new BigDecimal("0")) != 0) {
            quantityField.setText(Util.formatPlain(Util.quitarCeros(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        }
        // Discount fields are filled only while the discount controls are visible. discountMode 0
        // hides the dollar sign and shows a nonzero percentage. Mode 1 with a nonzero amount shows
        // the amount and hides the percent sign. Both are rounded to whole units for display.
        if (discountLabel.isVisible()) {
            if (line.discountMode == 0) {
                dollarLabel.setVisible(false);
                if (line.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                    discountField.setText(Util.formatPlain(Util.round(line.discountPercent, 0)));
                }
            } else if (line.discountMode == 1 && line.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                percentLabel.setVisible(false);
                discountField.setText(Util.formatPlain(Util.round(line.discountAmount, 0)));
            }
        }
        // Any exempt value other than 1 selects the taxed net option.
        if (line.taxes.exempt == 1) {
            exemptRadio.setSelected(true);
        } else {
            netRadio.setSelected(true);
        }
        // Editability must be settled before the focus choice below, and the exempt/net radios set
        // above feed the add-tax button state.
        updateEnabledState();
        // In mode 3, a locked line or one with zero quantity gets quantity 1, selected for typing.
        // An unlocked line with a quantity focuses the quantity for direct-sale kind B or C
        // invoices and detail-requiring kind D invoices. Otherwise it focuses the price when its
        // label shows and a description exists, and the description in every other case.
        if (mode == 3) {
            if (!line.locked && line.quantity.compareTo(new BigDecimal("0")) != 0) {
                if (DocumentTypes.isDirectSale(docType) && (((Invoice) document).kind == Invoice.KIND_B || ((Invoice) document).kind == Invoice.KIND_C)) {
                    quantityField.requestFocus();
                    quantityField.selectAll();
                } else if (DocumentTypes.isRequiresDetail(docType) && ((Invoice) document).kind == Invoice.KIND_D) {
                    quantityField.requestFocus();
                    quantityField.selectAll();
                } else if (priceHintLabel.isVisible() && descriptionArea.getText().length() != 0) {
                    priceField.requestFocus();
                    priceField.selectAll();
                } else {
                    descriptionArea.requestFocus();
                }
            } else {
                quantityField.setText("1");
                quantityField.requestFocus();
                quantityField.selectAll();
            }
        } else if (mode == 4) {
            descriptionArea.requestFocus();
        }
        // Fills metersField once, so area-priced quote lines show their area before any edit.
        if ((document instanceof Quote) && (groupType == ItemGroup.GROUP_M2 || groupType == ItemGroup.GROUP_CM2 || groupType == ItemGroup.GROUP_MM2)) {
            calculeMeters();
        }
        // Lines without a product hide every action that looks up the product: sales price,
        // default description and product view.
        if (line.productId == 0) {
            useSalesPriceButton.setVisible(false);
            useSalesPriceTextLabel.setVisible(false);
            useDefaultDescButton.setVisible(false);
            useDefaultDescTextLabel.setVisible(false);
            viewProductButton.setVisible(false);
            viewProductLabel.setVisible(false);
        }
        // With the detail feature on, the history strip is also hidden when price editing stays
        // open but no history was loaded, with the same 130-pixel shrink. The earlier shrink runs
        // only when the feature is off, so the two never both run.
        if (AppContext.detailEnabled && readOnlyFields && salesHistory == null) {
            infoLabel.setVisible(false);
            salesScroll.setVisible(false);
            this.setSize(this.getSize().width, this.getSize().height - 130);
        }
        // View-only dialogs still start with the quantity field focused and selected.
        if (viewOnly) {
            quantityField.requestFocus();
            quantityField.selectAll();
        }
        // Shown last, after every field, state and focus decision above.
        UtilI.showWindow(this);
    }

    /**
     * Recomputes enabled and editable flags from mode, readOnlyFields, usedSerials, the radios,
     * the tax list, the supplier, permissions and the document. Base rules come first, then
     * permission and document-specific exceptions, then viewOnly and readOnly last so they
     * override everything else. Handlers call it after each change that feeds these rules.
     */
    private void updateEnabledState() {
        modifSerialButton.setEnabled(mode == 2 && usedSerials != 4);
        saveSerialButton.setEnabled(usedSerials == 4);
        cancelSerialButton.setEnabled(usedSerials == 4);
        serialInputLabel.setVisible(mode == 3 || usedSerials == 4);
        serialInputField.setVisible(mode == 3 || usedSerials == 4);
        addSupplierButton.setEnabled(mode == 3 || mode == 4);
        // Removing a supplier needs both the add button enabled and a supplier on the line.
        removeSupplierButton.setEnabled(addSupplierButton.isEnabled() && workingLine.supplierId != 0);
        quantityField.setEditable(mode == 3);
        descriptionArea.setEditable(mode != 2);
        extDescArea.setEditable(mode != 2);
        urlField.setEditable(mode != 2);
        // Price, discount, tax and sales-price controls open only in mode 3 while readOnlyFields
        // is true; exceptions follow below.
        priceField.setEditable(mode == 3 && readOnlyFields);
        measurementsField.setEditable(mode == 3);
        discountField.setEditable(mode == 3 && readOnlyFields);
        acceptButton.setEnabled(mode != 2);
        cancelButton.setEnabled(mode != 2);
        printDescOnlyCheckbox.setEnabled(mode != 2);
        useSalesPriceButton.setEnabled(mode == 3 && readOnlyFields);
        useDefaultDescButton.setEnabled(mode != 2);
        extDescButton.setEnabled(mode != 2);
        exemptRadio.setEnabled(mode == 3 && readOnlyFields);
        netRadio.setEnabled(mode == 3 && readOnlyFields);
        // An additional tax can be added only on a taxed (net) line; acceptChanges also refuses
        // exempt lines that still carry one.
        addTaxButton.setEnabled(mode == 3 && netRadio.isSelected() && readOnlyFields);
        removeTaxButton.setEnabled(mode == 3 && workingLine.taxes.additionalTaxes.size() != 0 && readOnlyFields);
        // The area output is hidden for free-text dimensions.
        metersLabel.setVisible(!libreRadioButton.isSelected());
        metersField.setVisible(!libreRadioButton.isSelected());
        cmRadioButton.setEnabled(mode == 3);
        mXmRadio.setEnabled(mode == 3);
        mmRadioButton.setEnabled(mode == 3);
        // In mode 3, permissions 853 and 854 are needed to keep price and discount editable,
        // except on invoices whose type DocumentTypes.hasFreePricing accepts.
        if (mode == 3 && (!(document instanceof Invoice) || !DocumentTypes.hasFreePricing(((Invoice) document).documentType))) {
            if (!Permiso.ok(853)) {
                priceField.setEditable(false);
            }
            if (!Permiso.ok(854)) {
                discountField.setEditable(false);
            }
        }
        if (document instanceof Invoice) {
            // On a cancelled invoice whose type passes DocumentTypes.admiteAnulacion, the tax
            // choice is frozen.
            if (((Invoice) document).isCancelled() && DocumentTypes.admiteAnulacion(((Invoice) document).documentType)) {
                exemptRadio.setEnabled(false);
                netRadio.setEnabled(false);
                addTaxButton.setEnabled(false);
            }
        } else if (document instanceof DispatchGuide) {
            DispatchGuide dispatchGuide = (DispatchGuide) document;
        } else if (document instanceof Quote && mode == 4 && Permiso.ok(750) && Permiso.ok(855)) {
            priceField.setEditable(true);
            discountField.setEditable(true);
            useSalesPriceButton.setEnabled(true);
        }
        // Delivery descriptions are reloaded from the product in applyItem and are never editable.
        if (document instanceof Delivery) {
            descriptionArea.setEditable(false);
        }
        // In mode 3, a product line's description is editable only with permission 424 or 430.
        if (mode == 3 && workingLine.productId != 0 && !Permiso.ok(424) && !Permiso.ok(430)) {
            descriptionArea.setEditable(false);
        }
        // Mode 4 without permission 422 locks the description and its reload button.
        if (mode == 4 && !Permiso.ok(422)) {
            descriptionArea.setEditable(false);
            useDefaultDescButton.setEnabled(false);
        }
        // Product correction needs permission 2200 and is always disabled on remote invoices.
        if (!Permiso.ok(2200) || (document instanceof Invoice && ((Invoice) document).documentType == DocumentTypes.TYPE_REMOTE)) {
            correctProductButton.setEnabled(false);
        }
        // View-only locks pricing, tax and description controls but leaves the quantity to the
        // earlier rules.
        if (viewOnly) {
            descriptionArea.setEditable(false);
            priceField.setEditable(false);
            discountField.setEditable(false);
            netRadio.setEnabled(false);
            exemptRadio.setEnabled(false);
            addTaxButton.setEnabled(false);
            removeTaxButton.setEnabled(false);
            useSalesPriceButton.setEnabled(false);
            useDefaultDescButton.setEnabled(false);
        }
        // readOnly adds the quantity field to the view-only set.
        if (readOnly) {
            quantityField.setEditable(false);
            descriptionArea.setEditable(false);
            priceField.setEditable(false);
            discountField.setEditable(false);
            netRadio.setEnabled(false);
            exemptRadio.setEnabled(false);
            addTaxButton.setEnabled(false);
            removeTaxButton.setEnabled(false);
            useSalesPriceButton.setEnabled(false);
            useDefaultDescButton.setEnabled(false);
        }
    }

    /**
     * Creates every widget, places it with absolute coordinates and registers this dialog as the
     * listener. All four tabs are added here, and applyItem then removes those that do not apply.
     */
    private void initComponents() {
        taxOptions = new ButtonGroup();
        dimensionOptions = new ButtonGroup();
        mainPanel = new JPanel();
        mainTabs = new JTabbedPane();
        dataPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        quantityField = new JTextField();
        quantityLabel = new JLabel();
        priceField = new JTextField();
        dollarSignLabel = new JLabel();
        priceHintLabel = new JLabel();
        discountField = new JTextField();
        descriptionScroll = new JScrollPane();
        descriptionArea = new JTextArea();
        descriptionLabel = new JLabel();
        viewProductButton = new JButton();
        viewProductLabel = new JLabel();
        exemptRadio = new JRadioButton();
        netRadio = new JRadioButton();
        ivaLabel = new JLabel();
        correctProductButton = new JButton();
        correctProductLabel = new JLabel();
        useDefaultDescTextLabel = new JLabel();
        useDefaultDescButton = new JButton();
        useSalesPriceButton = new JButton();
        useSalesPriceTextLabel = new JLabel();
        measurementsPanel = new JPanel();
        measurementsField = new JTextField();
        measurementsLabel = new JLabel();
        measurementTypePanel = new JPanel();
        mXmRadio = new JRadioButton();
        cmRadioButton = new JRadioButton();
        metersLabel = new JLabel();
        metersField = new JTextField();
        libreRadioButton = new JRadioButton();
        mmRadioButton = new JRadioButton();
        taxPanel = new JPanel();
        additionalTaxField = new JTextField();
        addTaxButton = new JButton();
        removeTaxButton = new JButton();
        costPanel = new JPanel();
        removeSupplierButton = new JButton();
        addSupplierButton = new JButton();
        supplierField = new JTextField();
        netCostField = new JTextField();
        costDollarLabel = new JLabel();
        netCostLabel = new JLabel();
        supplierLabel = new JLabel();
        printDescOnlyCheckbox = new JCheckBox();
        discountLabel = new JLabel();
        percentLabel = new JLabel();
        dollarLabel = new JLabel();
        extendedDescriptionPanel = new JPanel();
        extDescLabel = new JLabel();
        extScroll = new JScrollPane();
        extDescArea = new JTextArea();
        extButtonPanel = new JPanel();
        acceptExtButton = new JButton();
        cancelExtButton = new JButton();
        extDescButton = new JButton();
        useDefaultDescExtLabel = new JLabel();
        urlLabel = new JLabel();
        urlField = new JTextField();
        inventoryPanel = new JPanel();
        stockPanel = new JPanel();
        stockScroll = new JScrollPane();
        stockTable = new JTable();
        warehousesPanel = new JPanel();
        warehouseScroll = new JScrollPane();
        warehouseTable = new JTable();
        historyPanel = new JPanel();
        historyScroll = new JScrollPane();
        historyTable = new JTable();
        featuresTabPanel = new JPanel();
        serialNumberLabel = new JLabel();
        serialPanel = new JPanel();
        serialScroll = new JScrollPane();
        serialTable = new JTable();
        serialButtonPanel = new JPanel();
        modifSerialButton = new JButton();
        saveSerialButton = new JButton();
        cancelSerialButton = new JButton();
        serialInputLabel = new JLabel();
        serialInputField = new JTextField();
        addSerialButton = new JButton();
        serialNumbersHintLabel = new JLabel();
        firstSerialTitleLabel = new JLabel();
        secondSerialTitleLabel = new JLabel();
        salesScroll = new JScrollPane();
        salesTable = new JTable();
        infoLabel = new JLabel();

        // Closing the window disposes it without touching result.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalle del Producto en el Documento");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        dataPanel.setLayout(new AbsoluteLayout());

        acceptButton.setText("Aceptar");
        // Every action source registers this dialog; actionPerformed tells them apart by
        // reference.
        acceptButton.addActionListener(this);
        dataPanel.add(acceptButton, new AbsoluteConstraints(522, 324, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        dataPanel.add(cancelButton, new AbsoluteConstraints(603, 324, -1, -1));

        quantityField.setHorizontalAlignment(JTextField.RIGHT);
        // Enter goes to onQuantityEnter, and leaving the field recomputes the area.
        quantityField.addActionListener(this);
        quantityField.addFocusListener(this);
        dataPanel.add(quantityField, new AbsoluteConstraints(18, 36, 90, -1));

        quantityLabel.setText("Cantidad");
        dataPanel.add(quantityLabel, new AbsoluteConstraints(18, 18, -1, -1));

        priceField.setHorizontalAlignment(JTextField.RIGHT);
        priceField.addActionListener(this);
        // Enter in the price field runs acceptChanges.
        dataPanel.add(priceField, new AbsoluteConstraints(594, 36, 80, -1));

        dollarSignLabel.setText("$");
        dataPanel.add(dollarSignLabel, new AbsoluteConstraints(585, 36, -1, -1));

        priceHintLabel.setText("Precio U.");
        dataPanel.add(priceHintLabel, new AbsoluteConstraints(594, 18, -1, -1));

        discountField.setHorizontalAlignment(JTextField.RIGHT);
        discountField.addActionListener(this);
        // Enter in the discount field also runs acceptChanges.
        dataPanel.add(discountField, new AbsoluteConstraints(594, 81, 81, -1));

        descriptionArea.setFont(new Font("Monospaced", 0, 12));
        descriptionArea.setLineWrap(true);
        // F1 in the description opens the template chooser through keyPressed.
        descriptionArea.addKeyListener(this);
        descriptionScroll.setViewportView(descriptionArea);

        dataPanel.add(descriptionScroll, new AbsoluteConstraints(126, 36, 441, 144));

        descriptionLabel.setText("Descripci\u00f3n");
        dataPanel.add(descriptionLabel, new AbsoluteConstraints(126, 18, -1, -1));

        viewProductButton.setText("...");
        viewProductButton.addActionListener(this);
        dataPanel.add(viewProductButton, new AbsoluteConstraints(126, 252, -1, -1));

        viewProductLabel.setText("Ver datos del producto");
        dataPanel.add(viewProductLabel, new AbsoluteConstraints(180, 252, -1, -1));

        taxOptions.add(exemptRadio);
        exemptRadio.setText("exento");
        exemptRadio.addItemListener(this);
        dataPanel.add(exemptRadio, new AbsoluteConstraints(594, 162, -1, -1));

        taxOptions.add(netRadio);
        netRadio.setText("neto");
        netRadio.addItemListener(this);
        dataPanel.add(netRadio, new AbsoluteConstraints(594, 135, -1, -1));

        ivaLabel.setText("\u00bfIVA?");
        dataPanel.add(ivaLabel, new AbsoluteConstraints(594, 115, -1, -1));

        correctProductButton.setText("...");
        correctProductButton.addActionListener(this);
        dataPanel.add(correctProductButton, new AbsoluteConstraints(126, 279, -1, -1));

        correctProductLabel.setText("Corregir el producto referenciado en el detalle");
        dataPanel.add(correctProductLabel, new AbsoluteConstraints(180, 279, -1, -1));

        useDefaultDescTextLabel.setText("Usar descripci\u00f3n por defecto del producto");
        dataPanel.add(useDefaultDescTextLabel, new AbsoluteConstraints(180, 225, -1, -1));

        useDefaultDescButton.setText("...");
        useDefaultDescButton.addActionListener(this);
        dataPanel.add(useDefaultDescButton, new AbsoluteConstraints(126, 225, -1, -1));

        useSalesPriceButton.setText("...");
        useSalesPriceButton.addActionListener(this);
        dataPanel.add(useSalesPriceButton, new AbsoluteConstraints(126, 198, -1, -1));

        useSalesPriceTextLabel.setText("Usar precio de ventas anteriores al cliente");
        dataPanel.add(useSalesPriceTextLabel, new AbsoluteConstraints(180, 198, -1, -1));

        measurementsPanel.setLayout(new AbsoluteLayout());

        measurementsField.setHorizontalAlignment(JTextField.RIGHT);
        // Both Enter and focus loss recompute the area shown in metersField.
        measurementsField.addActionListener(this);
        measurementsField.addFocusListener(this);
        measurementsPanel.add(measurementsField, new AbsoluteConstraints(9, 27, 90, -1));

        measurementsLabel.setText("Dimensiones");
        measurementsPanel.add(measurementsLabel, new AbsoluteConstraints(9, 9, -1, -1));

        measurementTypePanel.setLayout(new AbsoluteLayout());

        // The unit radios share dimensionOptions with Libre, so exactly one unit choice is
        // selected at any time.
        dimensionOptions.add(mXmRadio);
        mXmRadio.setText("M X M");
        mXmRadio.setFocusable(false);
        mXmRadio.addItemListener(this);
        measurementTypePanel.add(mXmRadio, new AbsoluteConstraints(9, 9, -1, -1));

        dimensionOptions.add(cmRadioButton);
        cmRadioButton.setText("CM X CM");
        cmRadioButton.setFocusable(false);
        cmRadioButton.addItemListener(this);
        measurementTypePanel.add(cmRadioButton, new AbsoluteConstraints(9, 36, -1, -1));

        metersLabel.setText("=> METROS 2");
        measurementTypePanel.add(metersLabel, new AbsoluteConstraints(9, 99, -1, -1));

        // Output-only field: calculeMeters writes it and acceptChanges parses it.
        metersField.setEditable(false);
        metersField.setHorizontalAlignment(JTextField.RIGHT);
        metersField.setFocusable(false);
        measurementTypePanel.add(metersField, new AbsoluteConstraints(9, 117, 90, -1));

        dimensionOptions.add(libreRadioButton);
        // Libre starts selected, so no area is computed until a unit is chosen.
        libreRadioButton.setSelected(true);
        libreRadioButton.setText("Libre");
        libreRadioButton.setFocusable(false);
        libreRadioButton.addItemListener(this);
        measurementTypePanel.add(libreRadioButton, new AbsoluteConstraints(9, 144, -1, -1));

        dimensionOptions.add(mmRadioButton);
        mmRadioButton.setText("MM x MM");
        measurementTypePanel.add(mmRadioButton, new AbsoluteConstraints(9, 63, -1, -1));

        measurementsPanel.add(measurementTypePanel, new AbsoluteConstraints(0, 45, 108, 180));

        dataPanel.add(measurementsPanel, new AbsoluteConstraints(9, 54, 108, 225));

        taxPanel.setBorder(BorderFactory.createTitledBorder("Impuesto adicional"));
        taxPanel.setLayout(new AbsoluteLayout());

        // Filled only by applyItem and the tax pick and clear handlers.
        additionalTaxField.setEditable(false);
        additionalTaxField.setPreferredSize(new Dimension(110, 20));
        taxPanel.add(additionalTaxField, new AbsoluteConstraints(18, 27, 99, -1));

        addTaxButton.setText("...");
        addTaxButton.addActionListener(this);
        taxPanel.add(addTaxButton, new AbsoluteConstraints(117, 27, -1, -1));

        removeTaxButton.setText("x");
        removeTaxButton.addActionListener(this);
        taxPanel.add(removeTaxButton, new AbsoluteConstraints(171, 27, -1, -1));

        dataPanel.add(taxPanel, new AbsoluteConstraints(459, 189, 225, 63));

        costPanel.setLayout(new AbsoluteLayout());

        removeSupplierButton.setText("x");
        removeSupplierButton.addActionListener(this);
        costPanel.add(removeSupplierButton, new AbsoluteConstraints(396, 9, -1, -1));

        addSupplierButton.setText("...");
        addSupplierButton.addActionListener(this);
        costPanel.add(addSupplierButton, new AbsoluteConstraints(342, 9, -1, -1));

        supplierField.setEditable(false);
        costPanel.add(supplierField, new AbsoluteConstraints(108, 9, 234, -1));

        // Enter in the cost field runs acceptChanges, which parses the cost for quotes.
        netCostField.addActionListener(this);
        costPanel.add(netCostField, new AbsoluteConstraints(108, 36, 81, -1));

        costDollarLabel.setText("$");
        costPanel.add(costDollarLabel, new AbsoluteConstraints(99, 36, -1, -1));

        netCostLabel.setText("Costo Neto U.");
        costPanel.add(netCostLabel, new AbsoluteConstraints(18, 36, -1, -1));

        supplierLabel.setText("Proveedor");
        costPanel.add(supplierLabel, new AbsoluteConstraints(18, 9, -1, -1));

        dataPanel.add(costPanel, new AbsoluteConstraints(0, 306, 441, 63));

        printDescOnlyCheckbox.setText("imprimir s\u00f3lo descripci\u00f3n");
        dataPanel.add(printDescOnlyCheckbox, new AbsoluteConstraints(477, 270, -1, -1));

        discountLabel.setText("Descto");
        dataPanel.add(discountLabel, new AbsoluteConstraints(594, 63, -1, -1));

        percentLabel.setText("%");
        // Double-clicking the visible percent sign switches to an amount discount, and
        // double-clicking the dollar sign switches back to a percentage; mouseClicked routes the
        // two labels crosswise for this.
        percentLabel.addMouseListener(this);
        dataPanel.add(percentLabel, new AbsoluteConstraints(675, 81, -1, -1));

        dollarLabel.setText("$");
        dollarLabel.addMouseListener(this);
        dataPanel.add(dollarLabel, new AbsoluteConstraints(585, 81, -1, -1));

        mainTabs.addTab("Datos", dataPanel);

        extendedDescriptionPanel.setLayout(new AbsoluteLayout());

        extDescLabel.setText("Descripci\u00f3n extendida");
        extendedDescriptionPanel.add(extDescLabel, new AbsoluteConstraints(72, 18, -1, -1));

        extDescArea.setColumns(20);
        extDescArea.setLineWrap(true);
        extDescArea.setRows(5);
        extDescArea.addKeyListener(this);
        extScroll.setViewportView(extDescArea);

        extendedDescriptionPanel.add(extScroll, new AbsoluteConstraints(72, 36, 540, 189));

        extButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        acceptExtButton.setText("Aceptar");
        // The extended-description tab has its own accept and cancel buttons, which act on the
        // whole dialog.
        acceptExtButton.addActionListener(this);
        extButtonPanel.add(acceptExtButton);

        cancelExtButton.setText("Cancelar");
        cancelExtButton.addActionListener(this);
        extButtonPanel.add(cancelExtButton);

        extendedDescriptionPanel.add(extButtonPanel, new AbsoluteConstraints(387, 270, 225, 45));

        extDescButton.setText("...");
        extDescButton.addActionListener(this);
        extendedDescriptionPanel.add(extDescButton, new AbsoluteConstraints(72, 279, -1, -1));

        useDefaultDescExtLabel.setText("Usar descripci\u00f3n por defecto del producto");
        extendedDescriptionPanel.add(useDefaultDescExtLabel, new AbsoluteConstraints(126, 279, -1, -1));

        urlLabel.setText("URL Ficha T\u00e9cnica");
        extendedDescriptionPanel.add(urlLabel, new AbsoluteConstraints(72, 225, -1, -1));
        extendedDescriptionPanel.add(urlField, new AbsoluteConstraints(72, 243, 450, -1));

        mainTabs.addTab("Descripci\u00f3n extendida", extendedDescriptionPanel);

        inventoryPanel.setLayout(new AbsoluteLayout());

        stockPanel.setBorder(BorderFactory.createTitledBorder(null, "Stock Actual x Bodega", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        stockPanel.setLayout(new BorderLayout());

        stockTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        stockScroll.setViewportView(stockTable);

        stockPanel.add(stockScroll, BorderLayout.CENTER);

        inventoryPanel.add(stockPanel, new AbsoluteConstraints(18, 162, 270, 207));

        warehousesPanel.setBorder(BorderFactory.createTitledBorder(null, "Bodegas a utilizar:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        warehousesPanel.setLayout(new BorderLayout());

        warehouseTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        warehouseScroll.setViewportView(warehouseTable);

        warehousesPanel.add(warehouseScroll, BorderLayout.CENTER);

        inventoryPanel.add(warehousesPanel, new AbsoluteConstraints(351, 162, 306, 162));

        historyPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalle Historial Stock", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        historyPanel.setLayout(new BorderLayout());

        historyTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        historyScroll.setViewportView(historyTable);

        historyPanel.add(historyScroll, BorderLayout.CENTER);

        inventoryPanel.add(historyPanel, new AbsoluteConstraints(18, 18, 639, 135));

        mainTabs.addTab("Origen Bodegas", inventoryPanel);

        featuresTabPanel.setLayout(new AbsoluteLayout());

        serialNumberLabel.setText("N\u00b0de Serie:");
        featuresTabPanel.add(serialNumberLabel, new AbsoluteConstraints(108, 27, -1, -1));

        serialPanel.setLayout(new BorderLayout());

        serialTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Delete on the serial table is caught in keyPressed.
        serialTable.addKeyListener(this);
        serialScroll.setViewportView(serialTable);

        serialPanel.add(serialScroll, BorderLayout.CENTER);

        modifSerialButton.setText("Modif");
        modifSerialButton.addActionListener(this);
        serialButtonPanel.add(modifSerialButton);

        saveSerialButton.setText("Guardar");
        saveSerialButton.addActionListener(this);
        serialButtonPanel.add(saveSerialButton);

        cancelSerialButton.setText("Cancelar");
        cancelSerialButton.addActionListener(this);
        serialButtonPanel.add(cancelSerialButton);

        serialPanel.add(serialButtonPanel, BorderLayout.SOUTH);

        featuresTabPanel.add(serialPanel, new AbsoluteConstraints(108, 45, 288, 297));

        serialInputLabel.setText("para agregar indique c\u00f3digo y ENTER");
        featuresTabPanel.add(serialInputLabel, new AbsoluteConstraints(414, 297, -1, -1));

        // Enter in the serial input adds the typed serial.
        serialInputField.addActionListener(this);
        featuresTabPanel.add(serialInputField, new AbsoluteConstraints(414, 315, 153, -1));

        addSerialButton.setText("Agregar a descripci\u00f3n");
        addSerialButton.addActionListener(this);
        featuresTabPanel.add(addSerialButton, new AbsoluteConstraints(495, 54, -1, -1));

        serialNumbersHintLabel.setText("(agrega l\u00ednea \"N\u00b0Series: .., .., ..\")");
        featuresTabPanel.add(serialNumbersHintLabel, new AbsoluteConstraints(486, 81, -1, -1));

        firstSerialTitleLabel.setFont(new Font("Tahoma", 1, 11));
        firstSerialTitleLabel.setForeground(new Color(0, 0, 255));
        firstSerialTitleLabel.setText("1.-");
        featuresTabPanel.add(firstSerialTitleLabel, new AbsoluteConstraints(45, 27, -1, -1));

        secondSerialTitleLabel.setFont(new Font("Tahoma", 1, 11));
        secondSerialTitleLabel.setForeground(new Color(0, 0, 255));
        secondSerialTitleLabel.setText("2.-");
        featuresTabPanel.add(secondSerialTitleLabel, new AbsoluteConstraints(495, 27, -1, -1));

        mainTabs.addTab("N\u00b0s de Serie", featuresTabPanel);

        mainPanel.add(mainTabs, new AbsoluteConstraints(0, 0, 702, 396));

        // Starts empty; loadStockTables fills it from the sales history.
        salesTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // A double click on a row copies its price and discount.
        salesTable.addMouseListener(this);
        salesScroll.setViewportView(salesTable);

        mainPanel.add(salesScroll, new AbsoluteConstraints(9, 423, 684, 81));

        infoLabel.setText("Abajo se muestran ultimos depachos del producto al cliente. Puede hacer doble click para copiar precio.");
        mainPanel.add(infoLabel, new AbsoluteConstraints(9, 405, -1, -1));

        // Fixed 513-pixel content height, which the 130-pixel shrinks in applyItem reduce.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, -1, 513));

        pack();
    }

    /**
     * Routes each action by source identity. The accept buttons and Enter in the price, discount
     * or cost field all end in acceptChanges, while Enter in the quantity field may first move
     * focus to the price.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            onAcceptButton(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        } else if (e.getSource() == quantityField) {
            onQuantityEnter(e);
        } else if (e.getSource() == priceField) {
            onPriceEnter(e);
        } else if (e.getSource() == discountField) {
            onDiscountEnter(e);
        } else if (e.getSource() == viewProductButton) {
            viewProduct(e);
        } else if (e.getSource() == correctProductButton) {
            correctProduct(e);
        } else if (e.getSource() == useDefaultDescButton) {
            reloadDescription(e);
        } else if (e.getSource() == useSalesPriceButton) {
            pickUnitPrice(e);
        } else if (e.getSource() == measurementsField) {
            editProductEntry(e);
        } else if (e.getSource() == addTaxButton) {
            pickTax(e);
        } else if (e.getSource() == removeTaxButton) {
            clearTax(e);
        } else if (e.getSource() == removeSupplierButton) {
            clearCost(e);
        } else if (e.getSource() == addSupplierButton) {
            pickSupplier(e);
        } else if (e.getSource() == netCostField) {
            onNetCostEnter(e);
        } else if (e.getSource() == acceptExtButton) {
            onAccept(e);
        } else if (e.getSource() == cancelExtButton) {
            onCancelExt(e);
        } else if (e.getSource() == extDescButton) {
            reloadExtDesc(e);
        } else if (e.getSource() == modifSerialButton) {
            onEditSerials(e);
        } else if (e.getSource() == saveSerialButton) {
            saveSerials(e);
        } else if (e.getSource() == cancelSerialButton) {
            cancelSerials(e);
        } else if (e.getSource() == serialInputField) {
            addSerial(e);
        } else if (e.getSource() == addSerialButton) {
            appendSerialsToDescription(e);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Only losing focus does work: both the quantity and the measurements recompute the area.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() == quantityField) {
            onQuantityFocusLost(e);
        } else if (e.getSource() == measurementsField) {
            onDimensionsChanged(e);
        }
    }

    /**
     * Item events fire on both selection and deselection. Each handler checks isSelected, so a
     * switch between radios does its work once.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == exemptRadio) {
            onExemptSelected(e);
        } else if (e.getSource() == netRadio) {
            onNetSelected(e);
        } else if (e.getSource() == mXmRadio) {
            onMXmSelected(e);
        } else if (e.getSource() == cmRadioButton) {
            onCmXcmSelected(e);
        } else if (e.getSource() == libreRadioButton) {
            onFreeSelected(e);
        }
    }

    /**
     * F1 in either description area opens the template chooser, and Delete in the serial table
     * removes rows.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == descriptionArea) {
            openDescriptionPicker(e);
        } else if (e.getSource() == extDescArea) {
            openExtDescPicker(e);
        } else if (e.getSource() == serialTable) {
            onSerialDelete(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * mouseClicked receives every click; the discount and sales-table handlers themselves require
     * a double click.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == percentLabel) {
            onDiscountAmountClick(e);
        } else if (e.getSource() == dollarLabel) {
            onDiscountPercentClick(e);
        } else if (e.getSource() == salesTable) {
            onSalesRowDoubleClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Dimension edits, unit changes and quantity focus loss all funnel into calculeMeters.
     */
    private void onDimensionsChanged(FocusEvent e) {
        calculeMeters();
    }

    private void editProductEntry(ActionEvent e) {
        calculeMeters();
    }

    private void onFreeSelected(ItemEvent e) {
        if (libreRadioButton.isSelected()) {
            calculeMeters();
        }
    }

    private void onMXmSelected(ItemEvent e) {
        if (mXmRadio.isSelected()) {
            calculeMeters();
        }
    }

    private void onCmXcmSelected(ItemEvent e) {
        if (cmRadioButton.isSelected()) {
            calculeMeters();
        }
    }

    private void onQuantityFocusLost(FocusEvent e) {
        calculeMeters();
    }

    // computes the area shown in metersField from the dimensions and the quantity, in the group's unit
    private void calculeMeters() {
        // An invalid quantity blanks the area. Each exit path still calls updateEnabledState, so
        // the area output's visibility follows the Libre radio.
        if (!Validador.esBD(quantityField.getText(), 0L, false, DocumentTypes.QUANTITY_DECIMALS)) {
            metersField.setText("");
            updateEnabledState();
            return;
        }
        BigDecimal quantity = UtilI.getDecimal(quantityField);
        // The dimensions text is normalized and written back before parsing, and uppercasing lets
        // both x and X separate the numbers.
        measurementsField.setText(Util.formatear(measurementsField.getText()));
        Vector values = Util.splitNumbers(measurementsField.getText().toUpperCase(), "X");
        // Libre, or text that cannot be parsed, falls through to the blank result at the end.
        if (!libreRadioButton.isSelected() && values != null) {
            // A single number is a length converted to the group's unit and multiplied by the
            // quantity. Example for GROUP_M2 with centimetres, text 150 and quantity 2: 150 /
            // 10000 = 0.015, times 2 is 0.030, shown as 0.03.
            if (values.size() == 1) {
                BigDecimal value = (BigDecimal) values.get(0);
                if (groupType == ItemGroup.GROUP_M2) {
                    // M2 allows at most two decimals per dimension; every other group allows one.
                    if (value.scale() >= 3) {
                        metersField.setText("");
                        updateEnabledState();
                        return;
                    }
                    if (cmRadioButton.isSelected()) {
                        value = value.divide(new BigDecimal(10000), 3, BigDecimal.ROUND_HALF_UP);
                    } else if (mmRadioButton.isSelected()) {
                        value = value.divide(new BigDecimal(1000000), 3, BigDecimal.ROUND_HALF_UP);
                    }
                } else if (groupType == ItemGroup.GROUP_CM2) {
                    if (value.scale() >= 2) {
                        metersField.setText("");
                        updateEnabledState();
                        return;
                    }
                    if (mXmRadio.isSelected()) {
                        value = value.multiply(new BigDecimal(10000));
                    } else if (mmRadioButton.isSelected()) {
                        value = value.divide(new BigDecimal(100), 3, BigDecimal.ROUND_HALF_UP);
                    }
                } else {
                    if (value.scale() >= 2) {
                        metersField.setText("");
                        updateEnabledState();
                        return;
                    }
                    if (mXmRadio.isSelected()) {
                        value = value.multiply(new BigDecimal(1000000));
                    } else if (cmRadioButton.isSelected()) {
                        value = value.multiply(new BigDecimal(100));
                    }
                }
                // The converted value is multiplied by the quantity, and trailing zeros are
                // stripped for display.
                BigDecimal meters = value.multiply(quantity);
                metersField.setText(Util.formatPlain(Util.quitarCeros(meters)));
                updateEnabledState();
                return;
            }
            // More than two numbers cannot form an area.
            if (values.size() != 2) {
                metersField.setText("");
                updateEnabledState();
                return;
            }
            BigDecimal first = (BigDecimal) values.get(0);
            BigDecimal second = (BigDecimal) values.get(1);
            if (groupType == ItemGroup.GROUP_M2) {
                if (first.scale() >= 3 || second.scale() >= 3) {
                    metersField.setText("");
                    updateEnabledState();
                    return;
                }
            } else if (groupType == ItemGroup.GROUP_CM2) {
                if (first.scale() >= 2 || second.scale() >= 2) {
                    metersField.setText("");
                    updateEnabledState();
                    return;
                }
            } else if (first.scale() >= 2 || second.scale() >= 2) {
                metersField.setText("");
                updateEnabledState();
                return;
            }
            // Two numbers multiply as width by height by quantity and are then converted. Example
            // for GROUP_M2 in centimetres, 200 X 150 with quantity 3: 200 * 150 * 3 = 90000,
            // divided by 10000 gives 9.000, shown as 9. For GROUP_CM2 in metres, 2 X 1.5 gives 3,
            // times 10000 = 30000.
            BigDecimal meters = first.multiply(second).multiply(quantity);
            if (groupType == ItemGroup.GROUP_M2) {
                if (cmRadioButton.isSelected()) {
                    meters = meters.divide(new BigDecimal(10000), 3, BigDecimal.ROUND_HALF_UP);
                } else if (mmRadioButton.isSelected()) {
                    meters = meters.divide(new BigDecimal(1000000), 3, BigDecimal.ROUND_HALF_UP);
                }
            } else if (groupType == ItemGroup.GROUP_CM2) {
                if (mXmRadio.isSelected()) {
                    meters = meters.multiply(new BigDecimal(10000));
                } else if (mmRadioButton.isSelected()) {
                    meters = meters.divide(new BigDecimal(100), 3, BigDecimal.ROUND_HALF_UP);
                }
            } else if (mXmRadio.isSelected()) {
                meters = meters.multiply(new BigDecimal(1000000));
            } else if (cmRadioButton.isSelected()) {
                meters = meters.multiply(new BigDecimal(100));
            }
            metersField.setText(Util.formatPlain(Util.quitarCeros(meters)));
            updateEnabledState();
            return;
        }
        metersField.setText("");
        updateEnabledState();
    }

    /**
     * Works only while the area is editable and only for F1. The chosen template text is appended
     * to the end of the description, not at the caret.
     */
    private void openDescriptionPicker(KeyEvent e) {
        if (!descriptionArea.isEditable()) {
            return;
        }
        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }
        CommentChooser dialog = new CommentChooser(this, true);
        if (dialog.getSelection() == null) {
            return;
        }
        DescriptionTemplate selected = (DescriptionTemplate) dialog.getSelection();
        descriptionArea.setText(descriptionArea.getText() + Util.toDisplayText(selected.text));
        descriptionArea.requestFocus();
    }

    private void correctProduct(ActionEvent e) {
        // Quotes, sales notes, deliveries and work orders use a product search. A delivery always
        // takes the new product's description. The others ask through ProductCorrectionDialog,
        // where -1 aborts and 0 means replace the description.
        if ((document instanceof Quote) || (document instanceof NotaVenta) || (document instanceof Delivery) || (document instanceof WorkOrder5)) {
            ProductSearchDialog dialog = new ProductSearchDialog(this, true);
            if (dialog.getSelectedProduct() == null) {
                return;
            }
            Product2 product = dialog.getSelectedProduct();
            boolean updateDescriptionAlt = false;
            if (document instanceof Delivery) {
                updateDescriptionAlt = true;
            } else {
                ProductCorrectionDialog choiceDialog = new ProductCorrectionDialog(this, true);
                if (choiceDialog.getChoice() == -1) {
                    return;
                }
                if (choiceDialog.getChoice() == 0) {
                    updateDescriptionAlt = true;
                }
            }
            // The assignment goes to AppContext.DataAccess before workingLine changes, so on
            // failure the copy keeps its old product. Deliveries always pass true, matching their
            // forced description update.
            if (document instanceof Quote) {
                try {
                    AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, workingLine, product.id, updateDescriptionAlt);
                } catch (Exception dataException) {
                    UtilI.showError(this, dataException);
                    return;
                }
            } else if (document instanceof NotaVenta) {
                try {
                    AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, workingLine, product.id, updateDescriptionAlt);
                } catch (Exception dataException) {
                    UtilI.showError(this, dataException);
                    return;
                }
            } else if (document instanceof WorkOrder5) {
                try {
                    AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, workingLine, product.id, updateDescriptionAlt);
                } catch (Exception dataException) {
                    UtilI.showError(this, dataException);
                    return;
                }
            } else {
                try {
                    AppContext.DataAccess.assignInvoiceProduct(AppContext.Session, workingLine, product.id, true);
                } catch (Exception dataException) {
                    UtilI.showError(this, dataException);
                    return;
                }
            }
            workingLine.productId = product.id;
            if (updateDescriptionAlt) {
                workingLine.description = product.description;
                descriptionArea.setText(Util.toDisplayText(product.description));
            }
            UtilI.showMessage(this, "Modificaci\u00f3n ha sido realizada.");
        } else {
            // Other documents, invoices and dispatch guides among them, hand the whole choice to
            // ReferredProductFixAltDialog. They apply only the chosen product and, if that dialog
            // asks for it, the product's description.
            ReferredProductFixAltDialog dialog = new ReferredProductFixAltDialog(this, true, workingLine);
            if (!dialog.isDone()) {
                return;
            }
            Product2 product = dialog.getSelectedProduct();
            workingLine.productId = product.id;
            if (dialog.isModifyDescription()) {
                workingLine.description = product.description;
                descriptionArea.setText(Util.toDisplayText(product.description));
            }
        }
        // Storing the copy as result without closing means the correction reaches the caller even
        // if the dialog is then cancelled.
        result = workingLine;
    }

    /**
     * Replaces only the description area's text; workingLine gets it when acceptChanges reads the
     * area. A lookup error leaves the text as it was.
     */
    private void reloadDescription(ActionEvent e) {
        String description;
        try {
            description = AppContext.CatalogService.loadDescription(AppContext.Session, workingLine.productId);
        } catch (Exception dataException) {
            UtilI.showError(this, dataException);
            return;
        }
        descriptionArea.setText(Util.toDisplayText(description));
    }

    /**
     * Opens ProductDetailDialog for the line's product id; applyItem hides this button when the id
     * is 0.
     */
    private void viewProduct(ActionEvent e) {
        new ProductDetailDialog(this, true, workingLine.productId);
    }

    /**
     * Decimals and tax mode come from the document; any type not listed is read as a NotaVenta. A
     * Delivery has no price decimals.
     */
    private void pickUnitPrice(ActionEvent e) {
        int priceDecimals = 0;
        int taxIncluded;
        int clienteId;
        if (document instanceof Invoice) {
            priceDecimals = ((Invoice) document).priceDecimals;
            taxIncluded = ((Invoice) document).taxIncluded;
            clienteId = ((Invoice) document).clientId;
        } else if (document instanceof DispatchGuide) {
            priceDecimals = ((DispatchGuide) document).priceDecimals;
            taxIncluded = ((DispatchGuide) document).taxIncluded;
            clienteId = ((DispatchGuide) document).clientId;
        } else if (document instanceof Quote) {
            priceDecimals = ((Quote) document).priceDecimals;
            taxIncluded = ((Quote) document).taxIncluded;
            clienteId = ((Quote) document).clientId;
        } else if (document instanceof WorkOrder5) {
            priceDecimals = ((WorkOrder5) document).priceDecimals;
            taxIncluded = ((WorkOrder5) document).taxIncluded;
            clienteId = ((WorkOrder5) document).clientId;
        } else if (document instanceof Delivery) {
            taxIncluded = ((Delivery) document).taxIncluded;
            clienteId = ((Delivery) document).clientId;
        } else {
            priceDecimals = ((NotaVenta) document).priceDecimals;
            taxIncluded = ((NotaVenta) document).taxIncluded;
            clienteId = ((NotaVenta) document).clientId;
        }
        // The chooser gets the client, product and document tax mode. Closing it without a pick
        // changes nothing.
        Price selected = new SeleccionPrecioDialog(this, true, clienteId, workingLine.productId, taxIncluded, 0).getSeleccion();
        if (selected == null) {
            return;
        }
        priceField.setText(Util.formatPlain(Util.round(selected.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
        // A percentage discount wins over an amount. With neither, the field is cleared but
        // discountMode keeps its previous value. The price is shown without the f marker, so
        // acceptChanges treats it as net.
        if (selected.percentDiscount.compareTo(BigDecimal.ZERO) != 0) {
            discountField.setText(Util.formatPlain(selected.percentDiscount));
            workingLine.discountMode = 0;
            percentLabel.setVisible(true);
            dollarLabel.setVisible(false);
        } else if (selected.amountDiscount.compareTo(BigDecimal.ZERO) != 0) {
            discountField.setText(Util.formatPlain(selected.amountDiscount));
            workingLine.discountMode = 1;
            dollarLabel.setVisible(true);
            percentLabel.setVisible(false);
        } else {
            discountField.setText("");
        }
        acceptButton.requestFocus();
    }

    private void onDiscountEnter(ActionEvent e) {
        acceptChanges();
    }

    /**
     * On a locked line, Enter in the quantity is a step rather than an accept: the quantity is
     * validated (up to 6 decimals), stored, optionally re-priced for that quantity, and focus
     * moves to the price. An unlocked line accepts immediately. acceptChanges clears locked on its
     * first call, even one that fails validation.
     */
    private void onQuantityEnter(ActionEvent e) {
        if (workingLine.locked) {
            quantityField.setText(Util.formatear(quantityField.getText()));
            if (!Validador.esBD(quantityField.getText(), BigDecimal.ZERO, false, 6)) {
                UtilI.showWarning(this, "Indique correcta cantidad, m\u00e1ximo 6 decimales.");
                return;
            }
            workingLine.quantity = Util.toBigDecimal(quantityField.getText());
            // With showPreviousPrice set, the price for this quantity comes from priceForLine,
            // using the default branch and the constructor's pricing context. A null price or unit
            // price leaves the fields alone; otherwise the discount is cleared and refilled only
            // with a nonzero percentage.
            if (showPreviousPrice) {
                Price price;
                try {
                    price = AppContext.DataAccess.priceForLine(AppContext.Session, DocumentTypes.defaultBranch.id, originId, workingLine.productId, priceListId, clientId, clientPriceLevel, workingLine.quantity, showPreviousPrice, showStock);
                } catch (Exception dataException) {
                    UtilI.showError(this, dataException);
                    return;
                }
                if (price != null && price.unitPrice != null) {
                    priceField.setText(Util.formatPlain(Util.round(price.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
                    discountField.setText("");
                    if (price.percentDiscount != null && price.percentDiscount.compareTo(BigDecimal.ZERO) != 0) {
                        discountField.setText(Util.formatPlain(price.percentDiscount));
                    }
                }
            }
            priceField.selectAll();
            priceField.requestFocus();
        } else {
            acceptChanges();
        }
    }

    private void onPriceEnter(ActionEvent e) {
        acceptChanges();
    }

    /**
     * Closes without writing result, so getResult stays null unless correctProduct stored the
     * copy.
     */
    private void onCancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    private void onAcceptButton(ActionEvent e) {
        acceptChanges();
    }

    /**
     * Replaces any previous additional tax, keeping the list at zero or one entry, then refreshes
     * the add and remove buttons.
     */
    private void pickTax(ActionEvent e) {
        TaxSelectDialog2 dialog = new TaxSelectDialog2(this, true);
        if (dialog.getSelectedTax() == null) {
            return;
        }
        Tax tax = dialog.getSelectedTax();
        workingLine.taxes.additionalTaxes.clear();
        workingLine.taxes.additionalTaxes.add(new TaxLine(tax));
        additionalTaxField.setText(tax.label);
        updateEnabledState();
    }

    /**
     * Emptying the list disables the remove button on the next state refresh.
     */
    private void clearTax(ActionEvent e) {
        workingLine.taxes.additionalTaxes.clear();
        additionalTaxField.setText("");
        updateEnabledState();
    }

    /**
     * Re-evaluates the state so the add-tax button follows the exempt/net choice.
     */
    private void onExemptSelected(ItemEvent e) {
        if (exemptRadio.isSelected()) {
            updateEnabledState();
        }
    }

    private void onNetSelected(ItemEvent e) {
        if (netRadio.isSelected()) {
            updateEnabledState();
        }
    }

    /**
     * The extended-description tab's accept runs the same full validation as the main accept.
     */
    private void onAccept(ActionEvent e) {
        acceptChanges();
    }

    /**
     * Cancelling on the extended tab discards the whole dialog, not just that tab.
     */
    private void onCancelExt(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Replaces the extended text with the product's default text; errors leave it unchanged.
     */
    private void reloadExtDesc(ActionEvent e) {
        String extendedDescription;
        try {
            extendedDescription = AppContext.CatalogService.loadExtendedDescription(AppContext.Session, workingLine.productId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        extDescArea.setText(Util.toDisplayText(extendedDescription));
    }

    /**
     * Clears the supplier only. The net cost field keeps its text, and for quotes acceptChanges
     * reads the cost from that field.
     */
    private void clearCost(ActionEvent e) {
        workingLine.supplierId = 0;
        supplierField.setText("");
        updateEnabledState();
    }

    private void pickSupplier(ActionEvent e) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        Supplier2 supplier = (Supplier2) dialog.getSelected();
        Price price;
        try {
            // Loads the supplier's price for this product with DocumentTypes.SUPPLIER_PRICE_TYPE,
            // rounds it, then cuts it to whole units as the net cost. The cost is reset first, so
            // a missing value leaves the field empty.
            price = AppContext.CatalogService.loadSupplierPrice(AppContext.Session, workingLine.productId, 0, DocumentTypes.SUPPLIER_PRICE_TYPE, supplier.id);
        } catch (Exception dataException) {
            UtilI.showError(this, dataException);
            return;
        }
        price.round();
        BigDecimal cost = Util.round(price.unitPrice, 0);
        workingLine.supplierId = supplier.id;
        supplierField.setText(supplier.name);
        workingLine.netCost = BigDecimal.ZERO;
        netCostField.setText("");
        if (cost != null) {
            workingLine.netCost = cost;
            UtilI.setDecimal(netCostField, cost);
        }
        updateEnabledState();
        // Focus moves to the cost field, so Enter there runs acceptChanges.
        netCostField.requestFocus();
    }

    private void onNetCostEnter(ActionEvent e) {
        acceptChanges();
    }

    /**
     * Uses the same guards as discount editing: mode 3, a double click and readOnlyFields.
     * Switches the discount to a percentage and shows only the percent sign.
     */
    private void onDiscountPercentClick(MouseEvent e) {
        if (mode != 3 || e.getClickCount() != 2 || !readOnlyFields) {
            return;
        }
        workingLine.discountMode = 0;
        dollarLabel.setVisible(false);
        percentLabel.setVisible(true);
        discountField.requestFocus();
    }

    /**
     * Mirror of the percent switch, selecting an amount discount.
     */
    private void onDiscountAmountClick(MouseEvent e) {
        if (mode != 3 || e.getClickCount() != 2 || !readOnlyFields) {
            return;
        }
        workingLine.discountMode = 1;
        dollarLabel.setVisible(true);
        percentLabel.setVisible(false);
        discountField.requestFocus();
    }

    /**
     * Same F1 template chooser as the description, appending to the extended text.
     */
    private void openExtDescPicker(KeyEvent e) {
        if (!extDescArea.isEditable()) {
            return;
        }
        if (e.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }
        CommentChooser dialog = new CommentChooser(this, true);
        if (dialog.getSelection() == null) {
            return;
        }
        DescriptionTemplate selected = (DescriptionTemplate) dialog.getSelection();
        extDescArea.setText(extDescArea.getText() + Util.toDisplayText(selected.text));
        extDescArea.requestFocus();
    }

    /**
     * Copying from the history needs a double click and mode 3.
     */
    private void onSalesRowDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        if (mode != 3) {
            return;
        }
        copyDiscountFromSale();
    }

    /**
     * Trims the input, ignores empty input and rejects a serial already in workingLine's id list.
     * Otherwise it appends the serial and redraws the table; the field is cleared only after a
     * successful add.
     */
    private void addSerial(ActionEvent e) {
        serialInputField.setText(Util.formatear(serialInputField.getText()));
        String serial = serialInputField.getText();
        if (serial.length() == 0) {
            return;
        }
        if (Util.estaAqui(serial, workingLine.getSerialIdList())) {
            UtilI.showMessage(this, "ya est\u00e1 agregado");
            serialInputField.requestFocus();
            return;
        }
        workingLine.addSerial(serial);
        refreshSerialTab();
        serialInputField.setText("");
    }

    private void onSerialDelete(KeyEvent e) {
        // Deletion is allowed in mode 3 or while serial editing is on.
        if (mode != 3 && usedSerials != 4) {
            return;
        }
        int[] selected = UtilI.getSelectedRows(serialTable);
        if (selected.length != 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
            // Rows are removed from the last selected to the first, so earlier positions stay
            // valid; removeSerial takes a 1-based position. Example: with rows 0 and 2 selected,
            // position 3 is removed first, then position 1.
            for (int i = selected.length - 1; i >= 0; --i) {
                workingLine.removeSerial(selected[i] + 1);
            }
            refreshSerialTab();
            serialInputField.requestFocus();
        }
    }

    /**
     * Turns on serial editing: save and cancel become enabled, the input shows, and modify is
     * disabled.
     */
    private void onEditSerials(ActionEvent e) {
        usedSerials = 4;
        updateEnabledState();
        serialInputField.requestFocus();
    }

    /**
     * Serials are written to the data store at once, independent of Accept. Document types that
     * don't save serials just leave edit mode.
     */
    private void saveSerials(ActionEvent e) {
        // Only types accepted by DocumentTypes.savesSerials write. On failure editing stays on, so
        // the user can retry.
        try {
            if (DocumentTypes.savesSerials(docType)) {
                AppContext.DataAccess.saveSerials(AppContext.Session, workingLine.documentId, workingLine.lineId, workingLine.serialIds, workingLine.serialNumbers);
            }
        } catch (Exception dataException) {
            UtilI.showError(this, dataException);
            return;
        }
        // Leaving edit state 4 disables the save and cancel buttons again and hides the input
        // outside mode 3.
        usedSerials = 2;
        updateEnabledState();
    }

    /**
     * Restores the serial list from the caller's line and redraws, discarding every serial change
     * made in this dialog.
     */
    private void cancelSerials(ActionEvent e) {
        usedSerials = 2;
        workingLine.serialNumbers = sourceLine.serialNumbers;
        refreshSerialTab();
        updateEnabledState();
    }

    // replaces the trailing "//N°Serie..." part of the description with the current serial numbers
    private void appendSerialsToDescription(ActionEvent e) {
        String description = Util.formatear(descriptionArea.getText());
        // Cuts the description at the first N°Serie occurrence, which also matches N°Series, and
        // drops a // right before it. Repeated presses therefore replace the serial text rather
        // than stacking it.
        int endPos = description.indexOf("N\u00b0Serie");
        if (endPos != -1) {
            description = description.substring(0, endPos);
            if (description.endsWith("//")) {
                description = description.substring(0, description.length() - 2);
            }
        }
        // With no serials, the old serial text is simply removed.
        if (workingLine.serialNumbers.size() == 0) {
            descriptionArea.setText(Util.toDisplayText(description));
            return;
        }
        // Builds the label with a space before each number and a comma between numbers. Example:
        // Motor//N°Serie: X with serials A1 and B2 becomes Motor//N°Series:  A1, B2.
        String label = workingLine.serialNumbers.size() > 1 ? "N\u00b0Series: " : "N\u00b0Serie: ";
        for (int i = 0; i < workingLine.serialNumbers.size(); ++i) {
            if (i > 0) {
                label = label + ",";
            }
            label = label + " " + ((SerialNumber) workingLine.serialNumbers.get(i)).number;
        }
        String result = description + "//" + label;
        descriptionArea.setText(Util.toDisplayText(result));
    }

    /**
     * Rewrites the serial tab title with the count, for example N°s de Serie(3). Titles are
     * matched by prefix, so earlier counts are replaced, and an empty list leaves the title as it
     * was. The table is then rebuilt as a single N°Serie column.
     */
    private void refreshSerialTab() {
        if (workingLine.serialNumbers.size() > 0) {
            for (int i = 0; i < mainTabs.getTabCount(); ++i) {
                if (mainTabs.getTitleAt(i).startsWith("N\u00b0s de Serie")) {
                    mainTabs.setTitleAt(i, "N\u00b0s de Serie(" + workingLine.serialNumbers.size() + ")");
                    break;
                }
            }
        }
        Informe model = new Informe();
        for (int i = 0; i < workingLine.serialNumbers.size(); ++i) {
            SerialNumber serial = (SerialNumber) workingLine.serialNumbers.get(i);
            model.agregarComoFila(new Object[]{serial.number});
        }
        model.setTitulosColumnas(new String[]{"N\u00b0Serie"});
        UtilI.fillTable(serialTable, new int[]{100}, model);
    }

    private void loadStockTables() {
        // Runs only with the detail feature on and price editing open. applyItem calls it only for
        // dispatch guides, invoices and sales notes, so the final branch is reached only by a
        // NotaVenta.
        if (AppContext.detailEnabled && readOnlyFields) {
            int priceDecimals = 0;
            int taxIncluded;
            if (document instanceof Invoice) {
                priceDecimals = ((Invoice) document).priceDecimals;
                taxIncluded = ((Invoice) document).taxIncluded;
            } else if (document instanceof DispatchGuide) {
                priceDecimals = ((DispatchGuide) document).priceDecimals;
                taxIncluded = ((DispatchGuide) document).taxIncluded;
            } else if (document instanceof Quote) {
                priceDecimals = ((Quote) document).priceDecimals;
                taxIncluded = ((Quote) document).taxIncluded;
            } else {
                priceDecimals = ((NotaVenta) document).priceDecimals;
                taxIncluded = ((NotaVenta) document).taxIncluded;
            }
            try {
                // Loads the sales history for this product with the document's price decimals and
                // tax mode. A failure leaves salesHistory null, which later hides the history
                // strip.
                salesHistory = AppContext.DataAccess.loadSalesHistory(AppContext.Session, null, priceDecimals, workingLine.productId, taxIncluded, null, false);
            } catch (Exception dataException) {
                UtilI.showError(this, dataException);
                return;
            }
            int[] widths = {9, 10, 9, 11, 20, 21, 11, 9};
            UtilI.fillTable(salesTable, widths, salesHistory);
        }
    }

    private void copyDiscountFromSale() {
        // The selected table row indexes salesHistory directly, so the table rows must stay in
        // report order.
        int row = salesTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Column 6 holds the unit price; the discounts come from the row's extra values.
        BigDecimal unitPrice = (BigDecimal) salesHistory.get(row, 6);
        BigDecimal percentDiscount = (BigDecimal) salesHistory.getExtra(row, "porcDescuento");
        priceField.setText(Util.formatPlain(Util.round(unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
        discountField.setText("");
        // A nonzero percentage wins; otherwise a nonzero amount is used. Both are taken as
        // absolute values and shown as whole units, so a stored -10 percent shows as 10. When both
        // are zero the discount stays empty and discountMode is unchanged.
        if (percentDiscount.compareTo(BigDecimal.ZERO) == 0) {
            BigDecimal amountDiscount = new BigDecimal(salesHistory.getExtraLong(row, "montoDescuento").longValue());
            if (amountDiscount.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal discount = Util.quitarCeros(amountDiscount.abs());
                discountField.setText(Util.formatPlain(Util.round(discount, 0)));
                workingLine.discountMode = 1;
                dollarLabel.setVisible(true);
                percentLabel.setVisible(false);
            }
        } else {
            BigDecimal discount = Util.quitarCeros(percentDiscount.abs());
            discountField.setText(Util.formatPlain(Util.round(discount, 0)));
            workingLine.discountMode = 0;
            dollarLabel.setVisible(false);
            percentLabel.setVisible(true);
        }
        acceptButton.requestFocus();
    }

    /**
     * Registers SearchDocumentListener with this dialog. updateDiscountFromQuantity is
     * package-private, so that class can call it.
     */
    private void addQuantityListener() {
        quantityField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    }

    // keeps the discount amount proportional to the quantity typed, relative to the original line
    final void updateDiscountFromQuantity() {
        try {
            // Reads the field's Document directly, because the listener fires during edits.
            String s = Util.formatear(quantityField.getDocument().getText(0, quantityField.getDocument().getLength()));
            // An invalid quantity clears the discount.
            if (!Validador.esBD(s, 0L, false, DocumentTypes.QUANTITY_DECIMALS)) {
                discountField.setText("");
                return;
            }
            BigDecimal quantity = Util.toBigDecimal(s);
            // The discount is the original totalAmount scaled by the typed quantity over
            // quantityTotal, rounded half-up to whole units. Example: totalAmount 3000,
            // quantityTotal 3 and quantity 2 give 3000 * 2 / 3 = 2000. applyItem adds the listener
            // only when quantityTotal is positive, so the divisor is nonzero.
            BigDecimal discount = workingLine.totalAmount.multiply(quantity).divide(workingLine.quantityTotal, 0, RoundingMode.HALF_UP);
            discountField.setText("" + discount.longValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in a fixed order and writes each part into workingLine. Any failure shows
     * a message and returns with the dialog still open and result unassigned. Parts written before
     * the failure, such as locked, netCost, dimensions and price, stay in the copy. Success stores
     * the copy as result and closes.
     */
    private void acceptChanges() {
        // Enter in the price, discount, quantity or cost field reaches here too, so a disabled
        // accept button (mode 2) blocks those paths as well.
        if (!acceptButton.isEnabled()) {
            return;
        }
        UtilI.commitEdits(this);
        // Cleared before validation, so even a failed accept makes the next Enter in the quantity
        // field accept directly.
        workingLine.locked = false;
        // For quotes, an empty cost field means zero; otherwise the cost must parse with at most 6
        // decimals.
        if (document instanceof Quote) {
            workingLine.netCost = BigDecimal.ZERO;
            if (netCostField.getText().length() != 0) {
                if (!Validador.esBD(netCostField.getText(), 0L, false, 6)) {
                    UtilI.showMessage(this, "Ingrese un correcto costo neto unitario. M\u00e1ximo 6 decimales.");
                    return;
                }
                workingLine.netCost = Util.toBigDecimal(netCostField.getText());
            }
        }
        if (!Validador.esBD(quantityField.getText(), 0L, false, DocumentTypes.QUANTITY_DECIMALS)) {
            UtilI.showMessage(this, "Ingrese la cantidad. M\u00e1ximo " + DocumentTypes.QUANTITY_DECIMALS + " decimales.");
            return;
        }
        // Example: with maxQuantity 5, a quantity of 6 is refused and focus returns to the
        // quantity.
        if (maxQuantity != null && maxQuantity.compareTo(BigDecimal.ZERO) > 0 && Util.toBigDecimal(quantityField.getText()).compareTo(maxQuantity) > 0) {
            UtilI.showMessage(this, "La cantidad supera la del detalle en el documento original.\n\nLa cantidad no puede ser superior a " + Util.getCifraConPuntos(maxQuantity));
            quantityField.requestFocus();
            return;
        }
        // Total-group lines validate the price field as an amount in the document's own format;
        // all others validate it as a unit price.
        if (groupType == ItemGroup.GROUP_TOTAL) {
            if (!Validador.esMontoTotalValido(DocumentTypes.amountFormatOf(document), priceField.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese un precio total correcto.");
                return;
            }
        } else {
            // For invoices and dispatch guides the "f" suffix is stripped here only for
            // validation; the text is parsed again further down.
            String unitPrice = priceField.getText();
            if (unitPrice.endsWith("f") && (document instanceof Invoice || document instanceof DispatchGuide)) {
                unitPrice = unitPrice.substring(0, unitPrice.length() - 1);
            }
            if (!Validador.esBD(unitPrice, 0L, true, DocumentTypes.PRICE_DECIMALS)) {
                UtilI.showMessage(this, "Ingrese el precio unitario. M\u00e1ximo " + DocumentTypes.PRICE_DECIMALS + " decimales.");
                return;
            }
        }
        // The description is normalized with Util.formatear and must not end up empty.
        String description = Util.formatear(descriptionArea.getText());
        if (description.length() == 0) {
            UtilI.showMessage(this, "Debe ingresar una descripci\u00f3n");
            return;
        }
        String extendedDescription = Util.formatear(extDescArea.getText());
        // Recomputes the area so that metersField matches the final dimensions before it is parsed
        // below.
        calculeMeters();
        // Empty dimensions are accepted only outside the four dimension groups. With a unit
        // selected, the text must split into one or two numbers within the group's decimal limit:
        // two for M2, one for every other group.
        if (measurementsField.getText().length() == 0) {
            if (groupType == ItemGroup.GROUP_DIMLESS || groupType == ItemGroup.GROUP_M2 || groupType == ItemGroup.GROUP_CM2 || groupType == ItemGroup.GROUP_MM2) {
                UtilI.showWarning(this, "Ingrese las dimensiones pertinentes.");
                return;
            }
        } else if (!libreRadioButton.isSelected()) {
            Vector values = Util.splitNumbers(measurementsField.getText().toUpperCase(), "X");
            if (values == null || values.size() == 0 || values.size() > 2) {
                UtilI.showWarning(this, "Ingrese correctas dimensiones, por ejemplo: 10 x 10.");
                return;
            }
            for (BigDecimal number : (Vector<BigDecimal>) values) {
                if (groupType == ItemGroup.GROUP_M2) {
                    if (number.scale() >= 3) {
                        UtilI.showWarning(this, "Ingrese dimensiones de hasta 2 decimales.");
                        return;
                    }
                    continue;
                }
                if (groupType == ItemGroup.GROUP_MM2) {
                    if (number.scale() >= 2) {
                        UtilI.showWarning(this, "Ingrese dimensiones de hasta 1 decimal.");
                        return;
                    }
                    continue;
                }
                if (number.scale() >= 2) {
                    UtilI.showWarning(this, "Ingrese dimensiones de hasta 1 decimal.");
                    return;
                }
            }
        }
        // An exempt line may not carry an additional tax.
        if (exemptRadio.isSelected() && workingLine.taxes.additionalTaxes.size() != 0) {
            UtilI.showWarning(this, "Si el producto es EXENTO, no puede indicarle impuesto adicional.");
            return;
        }
        workingLine.dimensionsText = measurementsField.getText();
        // The final else covers the MM radio, the only choice left once Libre, CM and M are ruled
        // out.
        if (libreRadioButton.isSelected()) {
            workingLine.dimensionType = 0;
        } else if (cmRadioButton.isSelected()) {
            workingLine.dimensionType = DocumentLine.DIM_CM;
        } else if (mXmRadio.isSelected()) {
            workingLine.dimensionType = DocumentLine.DIM_M;
        } else {
            workingLine.dimensionType = DocumentLine.DIM_MM;
        }
        // Area and sizes are reset, so free-text or empty dimensions store zeros. A single number
        // stores height 1 and singleDimension 1; two numbers store both sides. The area comes from
        // metersField, rounded to 3 decimals.
        workingLine.meters = BigDecimal.ZERO;
        workingLine.dimWidth = BigDecimal.ZERO;
        workingLine.dimHeight = BigDecimal.ZERO;
        if (measurementsField.getText().length() != 0 && !libreRadioButton.isSelected()) {
            Vector values = Util.splitNumbers(measurementsField.getText().toUpperCase(), "X");
            if (values.size() == 1) {
                workingLine.dimWidth = (BigDecimal) values.get(0);
                workingLine.dimHeight = BigDecimal.ONE;
                workingLine.meters = Util.toBigDecimal(metersField.getText());
                workingLine.meters = Util.round(workingLine.meters, 3);
                workingLine.singleDimension = 1;
            } else {
                workingLine.dimWidth = (BigDecimal) values.get(0);
                workingLine.dimHeight = (BigDecimal) values.get(1);
                workingLine.meters = Util.toBigDecimal(metersField.getText());
                workingLine.meters = Util.round(workingLine.meters, 3);
                workingLine.singleDimension = 0;
            }
        }
        workingLine.printDescriptionOnly = printDescOnlyCheckbox.isSelected() ? 1 : 0;
        workingLine.quantity = UtilI.getDecimal(quantityField);
        workingLine.description = description;
        workingLine.extendedDescription = extendedDescription;
        workingLine.techSheetUrl = urlField.getText();
        // Both totals start at zero, and only the one the group uses is filled: lineTotal for
        // GROUP_TOTAL, unitPrice otherwise.
        workingLine.unitPrice = workingLine.lineTotal = BigDecimal.ZERO;
        if (groupType == ItemGroup.GROUP_TOTAL) {
            workingLine.lineTotal = UtilI.getDecimal(priceField);
        } else {
            String unitPriceText = priceField.getText();
            // An f-marked price is tax-inclusive. The first additional tax's perMille / 1000 is
            // subtracted, and for documents whose taxIncluded is 0 the rest is divided by (rate +
            // 100) / 100 to give the net price. Example with rate 19 and no extra tax: 1190f gives
            // 1190 / 1.19 = 1000. The entered gross price is kept in unitPriceWithTax. A document
            // that is not an Invoice goes through DispatchGuide.toInvoice.
            if (unitPriceText.endsWith("f")) {
                Invoice invoice;
                if (document instanceof Invoice) {
                    invoice = (Invoice) document;
                } else {
                    invoice = ((DispatchGuide) document).toInvoice();
                }
                BigDecimal priceWithTax = Util.abreviar(Util.toBigDecimal(unitPriceText.substring(0, unitPriceText.length() - 1)), 6);
                BigDecimal taxAmount = BigDecimal.ZERO;
                if (workingLine.taxes.additionalTaxes.size() > 0) {
                    taxAmount = ((TaxLine) workingLine.taxes.additionalTaxes.get(0)).perMille.divide(new BigDecimal(1000), 7, 4);
                }
                BigDecimal unitPrice = priceWithTax.subtract(taxAmount);
                if (invoice.taxIncluded == 0) {
                    // Rounding mode 4 in these divisions is BigDecimal.ROUND_HALF_UP; the tax
                    // factor keeps 4 decimals and the net price 6.
                    BigDecimal unitPriceVal = Util.quitarCeros(unitPrice.divide(invoice.tax.rate.add(new BigDecimal(100)).divide(new BigDecimal(100), 4, 4), 6, 4));
                    workingLine.unitPrice = unitPriceVal;
                } else {
                    BigDecimal unitPriceVal = Util.quitarCeros(unitPrice);
                    workingLine.unitPrice = unitPriceVal;
                }
                workingLine.unitPriceWithTax = priceWithTax;
            } else {
                // Without the marker, the price is net and any stored gross price is cleared.
                workingLine.unitPrice = UtilI.getDecimal(priceField);
                workingLine.unitPriceWithTax = BigDecimal.ZERO;
            }
        }
        // Both discounts are reset, and only the one matching discountMode is filled. An amount
        // (mode 1) may have up to 6 decimals and must not exceed the unit price, or lineTotal /
        // quantity for total lines; for example, a unit price of 500 refuses a discount of 600. A
        // percentage must pass Validador.esPorcentaje with up to 2 decimals.
        workingLine.discountPercent = workingLine.discountAmount = BigDecimal.ZERO;
        if (discountField.getText().length() != 0) {
            if (workingLine.discountMode == 1) {
                if (!Validador.esBD(discountField.getText(), 0L, true, 6)) {
                    UtilI.showMessage(this, "Ingrese un correcto monto de descuento. M\u00e1ximo 6 decimales.");
                    discountField.requestFocus();
                    return;
                }
                if (Util.toBigDecimal(discountField.getText()).compareTo(groupType == ItemGroup.GROUP_TOTAL ? workingLine.lineTotal.divide(workingLine.quantity, 6, 4) : workingLine.unitPrice) > 0) {
                    UtilI.showMessage(this, "Ingrese un correcto monto de descuento. M\u00e1ximo 6 decimales, no mayor al precio unitario.");
                    discountField.requestFocus();
                    return;
                }
                workingLine.discountAmount = UtilI.getDecimal(discountField);
            } else {
                if (!Validador.esPorcentaje(discountField.getText(), 2, true, true)) {
                    UtilI.showMessage(this, "Ingrese un correcto porcentaje de descuento. M\u00e1ximo 2 decimales.");
                    discountField.requestFocus();
                    return;
                }
                workingLine.discountPercent = UtilI.getDecimal(discountField);
            }
        }
        // The exempt flag follows the radio, overwriting the value loaded from the line.
        workingLine.taxes.exempt = 0;
        if (exemptRadio.isSelected()) {
            workingLine.taxes.exempt = 1;
        }
        // result is set only after every check has passed; then the dialog closes.
        result = workingLine;
        setVisible(false);
        dispose();
    }

    /**
     * Returns workingLine after a successful accept or product correction, otherwise null.
     */
    public Object getResult() {
        return result;
    }
}
