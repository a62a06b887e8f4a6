package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import reutil.Util;
import reutil.UtilI;

public class SalesNoteDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {
	/**
	 * Index of the current tab in mainTabs, from 0 to 3. updateButtons enables and selects only
	 * this tab, so users cannot jump between tabs. nextStep raises it, backActionPerformed lowers
	 * it, and resetDocument sets it back to 0.
	 */
	private int wizardStep = 0;
	/**
	 * Passed unchanged to every line-editing dialog. resetDocument sets it to 3, and no other code
	 * in this class assigns it.
	 */
	private int detailMode;
	/**
	 * Set when a save throws RemoteException, so the outcome on the server is unknown. While it is
	 * true, updateButtons disables back, next, cancel and done and shows the clickable connection
	 * label. A successful save or a reset clears it.
	 */
	private boolean connectionLost = false;
	/**
	 * Left null unless the user lacks all of permissions 810, 811 and 829. When set, loadClient
	 * refuses clients assigned to another seller, this seller's discount limits are sent to the
	 * price check, and the seller button stays disabled.
	 */
	private facturacion.ent.Seller assignedSeller = null;
	/**
	 * The client shown on the first tab. clearClientFields replaces it with an empty Client and
	 * loadClient replaces it with the loaded account's client. Its id drives the last-price,
	 * branch and address lookups.
	 */
	private facturacion.ent.Client client = new facturacion.ent.Client();
	/**
	 * The client branch whose address is used for billing. Null means the head office, which uses
	 * the client's own address. loadClient picks the first branch flagged facturacionAqui.
	 */
	private reutil.Sucursal billingBranch;
	/**
	 * Optional partial list. When it is null, the price lookups send -1 as its id.
	 */
	private facturacion.ent.PriceList partialPriceList = null;
	/**
	 * The global list. Its id is read with no null test on every product or service price lookup,
	 * and its name is shown after each client load.
	 */
	private facturacion.ent.PriceList globalPriceList = null;
	/**
	 * The document being edited; package-visible. resetDocument replaces it with a fresh
	 * NotaVenta, and loadSalesNote replaces it with a copy of the stored note.
	 */
	facturacion.ent.NotaVenta salesNote;
	/**
	 * True only after loadSalesNote has put a stored note into the dialog. It is passed to
	 * saveSalesNote with the note, and resetDocument sets it back to false.
	 */
	private boolean editing = false;
	/**
	 * Preview and print engine, built once in initialize. This class reads its page count and
	 * current page, its format's footer text, and calls it for PDF export and printing.
	 */
	InvoicePrinter3 pagePreview;
	/**
	 * Set only after printInvoice reports success. On the last step, finishing without having
	 * printed or emailed asks for confirmation first.
	 */
	private boolean printed = false;
	/**
	 * Both of these are set by emailActionPerformed. updateButtons shows the clipboard label when
	 * emailed is true, and shows the path field only when emailed is true and mailComposed is
	 * false.
	 */
	private boolean emailed = false;
	private boolean mailComposed = false;
	/**
	 * Set only after saveSalesNote returns. It locks the editing buttons, enables print and email,
	 * and turns Next into TERMINAR.
	 */
	boolean saved = false;
	/**
	 * Quotes merged into the current note, in the order they were added. The first one sets the
	 * client and VAT mode that later quotes must match. When the list is not empty, the quote
	 * field and the client search/new buttons are locked and Cancel closes the dialog instead of
	 * resetting.
	 */
	private Vector quotes = new Vector<>();
	/**
	 * Copied from the settings. When it equals VAT_INCLUDED_MODE, resetDocument starts each new
	 * note with VAT-inclusive prices.
	 */
	private int vatMode = 0;
	/**
	 * Store settings, loaded once in initialize. Visibility, confirmation and required-field rules
	 * throughout the class are read from it.
	 */
	private facturacion.ent.StoreSettings settings;
	/**
	 * Credit balance, credit status and payment terms from the last client load.
	 * paymentTermsActionPerformed overwrites its terms, and the credit check in step 1 reads
	 * creditExempt from them.
	 */
	private facturacion.ent.ClientAccount clientAccount = new facturacion.ent.ClientAccount();
	/**
	 * Non-modal credit warning dialog. resetDocument hides and disposes it if it is showing.
	 */
	private CreditSituationDialog creditAlert = null;
	/**
	 * Credit amount already approved for this client; package-visible. Step 1 skips the credit
	 * worker when the total does not exceed it. Each client load sets it back to 0.
	 */
	long authorizedAmount = 0L;
	/**
	 * Image panel that covers the form while an approval worker runs. It is null whenever no
	 * overlay is showing.
	 */
	private reutil.PanelLogo captureOverlay = null;
	/**
	 * These two public dialogs are moved along with this one: formComponentMoved places them 8 px
	 * left of and 22 px below the dialog's position.
	 */
	public PriceAuthDialog priceAuthDialog = null;
	public CreditShortageDialog creditShortageDialog = null;
	/**
	 * Whether the detail tabs currently cover the price list panel's space. Double-clicking the
	 * detail tabs toggles it.
	 */
	private boolean detailsExpanded = false;

	/**
	 * Opens the wizard over a frame, passing -1 as both the document number and the type.
	 */
	public SalesNoteDialog(JFrame frame, boolean modal) {
		super(frame, modal);
		initialize(-1L, -1);
	}

	/**
	 * Opens the wizard over another dialog. The type decides whether number is loaded as a sales
	 * note (which is then advanced to step 1) or as a quote.
	 */
	public SalesNoteDialog(JDialog dialog, boolean modal, long number, int type) {
		super(dialog, modal);
		initialize(number, type);
	}

	/**
	 * Builds the form, applies the deployment options and settings, works out the seller
	 * restriction, starts a blank note, then loads the requested document. Any failure before the
	 * window is shown disposes the dialog and returns, so it never appears.
	 */
	private void initialize(long number, int type) {
		buildComponents();
		// Replaces the fixed title set in buildComponents with one built from the document type's
		// name.
		setTitle("Emisi\u00f3n de " + facturacion.ent.DocumentTypes.getName(facturacion.ent.DocumentTypes.SALES_NOTE));
		// Row-selection changes in the detail table are handed to a SalesNoteSelectionRefresher
		// built on this dialog.
		detailTable.getSelectionModel().addListSelectionListener(new SalesNoteSelectionRefresher(this));

		// In courier mode the ship-to row is removed and the delivery place row is relabelled.
		if (facturacion.app.AppContext.courierMode) {
			extraDataPanel.remove(shipToRowPanel);
			deliveryPlaceLabel.setText("Despacho A");
		}
		// Without claims, the four claim-related rows are removed. Because extraDataPanel stacks
		// rows with BoxLayout, the remaining rows close the gaps.
		if (!facturacion.app.AppContext.claimsEnabled) {
			extraDataPanel.remove(claimRowPanel);
			extraDataPanel.remove(plateRowPanel);
			extraDataPanel.remove(partsRowPanel);
			extraDataPanel.remove(liquidatorRowPanel);
		}
		// Centred only after the rows have been removed, so the centring uses the panel's final
		// size.
		UtilI.centerPanel(extraDataPanel, extraContentPanel);

		try {
			settings = facturacion.app.AppContext.DataAccess.getStoreSettings(facturacion.app.AppContext.Session);
			// Stores the option in a static field of DocumentTypes, so it applies to every user of
			// that class in this process.
			facturacion.ent.DocumentTypes.documentOption = settings.documentOption;
			vatMode = settings.vatMode;
			lastPriceCheck.setSelected(settings.lastPriceFirst == 1);

			// Built here, before resetDocument, because showDocumentHeader reads
			// pagePreview.formato.
			pagePreview = new InvoicePrinter3(this, previewPanel, settings.previewLayout);
		} catch (Exception e) {
			UtilI.showError(this, e);
			dispose();
			return;
		}

		// The net cost panel needs both permission 713 and the showNetCost setting.
		netCostPanel.setVisible(reutil.Permiso.ok(713) && settings.showNetCost == 1);
		// A hidden payment check is skipped by step 1, which tests it only when it is visible. The
		// cost-centre confirmation is instead enforced in step 2 from the setting itself.
		if (settings.confirmPaymentTerms == 0)
			paymentConfirmCheck.setVisible(false);
		if (settings.confirmCostCenter == 0)
			costCenterConfirmCheck.setVisible(false);

		// Users without any of permissions 810, 811 and 829 are tied to their own seller. A failed
		// lookup closes the dialog.
		if (!reutil.Permiso.ok(810) && !reutil.Permiso.ok(811) && !reutil.Permiso.ok(829)) {
			try {
				assignedSeller = facturacion.app.AppContext.CatalogService.getSellerOfUser(facturacion.app.AppContext.Session, facturacion.app.AppContext.Session.idEmpleado);
			} catch (Exception e) {
				UtilI.showError(this, e);
				dispose();
				return;
			}
		}

		// Needs settings and pagePreview, which is why it comes after the settings block.
		resetDocument();

		// A stored note opens in edit mode and moves straight past the client step. A quote opens
		// as a new note seeded from it. If either load is refused, the dialog is disposed.
		if (facturacion.ent.DocumentTypes.isSalesNote(type)) {
			if (!loadSalesNote(number, type)) {
				dispose();
				return;
			}
			// Runs the step 0 checks (client, seller, billing address) so the dialog opens on the
			// lines tab.
			advanceStep();
		} else if (facturacion.ent.DocumentTypes.isQuote(type)) {
			if (!loadQuote(number)) {
				dispose();
				return;
			}
		}

		UtilI.showWindow(this);
	}

	/**
	 * The one place that derives the enabled, visible and label state of the controls. Base rules
	 * come first. The permission rules and the connection-lost block come after them and can only
	 * disable controls, so any earlier enable is overridden.
	 */
	final void updateButtons() {
		// PxC can be changed only when the global list is weighted and the partial list is absent
		// or also weighted.
		weightedPricingCheck.setEnabled(globalPriceList != null && globalPriceList.weighted == 1 &&
				(partialPriceList == null || partialPriceList.weighted == 1));

		if (wizardStep == 0)
			awaitingApprovalLabel.setVisible(false);

		// Back is disabled on step 0 and once the note is saved.
		backButton.setEnabled(wizardStep >= 1 && !saved);
		viewClientButton.setEnabled(rutField.getText().length() != 0);
		headOfficeButton.setEnabled(rutField.getText().length() != 0);
		branchAddressButton.setEnabled(rutField.getText().length() != 0);

		// On steps 0 to 2 Next is always enabled. On step 3 the block below enables it only after
		// saving.
		nextButton.setEnabled(wizardStep < 3 || saved);
		cancelButton.setEnabled(nameField.getText().length() != 0 && !saved);
		// Done needs step 1 or later, at least one line and no save yet.
		doneButton.setEnabled(wizardStep >= 1 && salesNote.lines.size() > 0 && !saved);
		clearClientButton.setEnabled(client.name.length() != 0);

		// Disables all four tabs, then enables only the current one.
		for (int i = 0; i <= 3; i++)
			mainTabs.setEnabledAt(i, false);
		mainTabs.setEnabledAt(wizardStep, true);
		mainTabs.setSelectedIndex(wizardStep);

		// On the print step, Save and the output buttons swap: Save works until the note is saved,
		// and print/email work afterwards.
		if (wizardStep < 3) {
			nextButton.setText("Siguiente >");
		} else {
			saveButton.setEnabled(!saved);
			emailButton.setEnabled(saved);
			printButton.setEnabled(saved);

			nextButton.setText("TERMINAR");
			nextButton.setEnabled(saved);
		}

		// The Def.IL button turns red while the note has lines with no linked product, and is
		// enabled only when the selected line is one of them (productId 0). With none left it
		// turns green and is disabled.
		if (wizardStep == 1 && defineIlButton.isVisible()) {
			if (salesNote.hasUnlinkedItems(0)) {
				defineIlButton.setBackground(Color.red);
				defineIlButton.setForeground(Color.red);

				int row = detailTable.getSelectedRow();
				defineIlButton.setEnabled(row != -1 && ((facturacion.ent.DocumentLine) salesNote.lines.get(row)).productId == 0);
			} else {
				defineIlButton.setBackground(Color.green);
				defineIlButton.setForeground(Color.green);
				defineIlButton.setEnabled(false);
			}
		}

		clearPartialListButton.setEnabled(partialPriceList != null);
		quoteField.setEditable(quotes.size() == 0);
		// The claim field can be edited unless the first merged quote already carries a claim
		// number.
		claimField.setEditable(quotes.size() == 0 || ((facturacion.ent.Quote) quotes.get(0)).claimNumber.length() == 0);
		searchClientButton.setEnabled(quotes.size() == 0);
		newClientButton.setEnabled(quotes.size() == 0);

		// Row-based menu items. Move up needs a row above, move down needs a row below, and
		// modify-referenced needs a line of type 0.
		int row = detailTable.getSelectedRow();
		moveUpItem.setEnabled(row > 0);
		moveDownItem.setEnabled(row != -1 && row < salesNote.lines.size() - 1);
		modifyReferencedItem.setEnabled(row != -1 && ((facturacion.ent.DocumentLine) salesNote.lines.get(row)).lineType == 0);

		if (row != -1) {
			facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.getLines().get(row);
			// The client-code button needs a selected line whose type isItem accepts.
			clientCodeButton.setEnabled(facturacion.ent.Product2.isItem(line.lineType));
		} else
			clientCodeButton.setEnabled(false);

		// Hidden on every refresh.
		bottomLeftPanel.setVisible(false);

		shipToButton.setEnabled(shipToCheck.isSelected());
		copyShipToButton.setEnabled(shipToField.getText().length() > 0);
		clearDeliveryDateButton.setEnabled(salesNote.deliveryDate != null);
		sellerButton.setEnabled(assignedSeller == null);
		clearLiquidatorButton.setEnabled(salesNote.liquidatorId != 0);
		clearPartsShipButton.setEnabled(salesNote.partsShippingId != 0);
		clearArrivalDateButton.setEnabled(salesNote.orderArrivalDate != null);
		clearArrivalTimeButton.setEnabled(salesNote.orderArrivalTime != null);

		// The current page is zero-based. Example with 2 pages on page 0: next is enabled (0+1 <
		// 2) and previous is disabled (0+1 > 1 is false).
		nextPageButton.setEnabled(pagePreview.getCurrentPage() + 1 < pagePreview.getPageCount());
		prevPageButton.setEnabled(pagePreview.getCurrentPage() + 1 > 1);

		savedNoticeLabel.setVisible(saved);
		clipboardLabel.setVisible(emailed);
		clipboardField.setVisible(emailed && !mailComposed);
		connectionErrorLabel.setVisible(connectionLost);

		// After an interrupted save, navigation is frozen so the user retries with Save or reads
		// the clickable label.
		if (connectionLost) {
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			cancelButton.setEnabled(false);
			doneButton.setEnabled(false);
		}

		fromInvoiceItem.setEnabled(reutil.Permiso.ok(100) || reutil.Permiso.ok(101) || reutil.Permiso.ok(110));

		// Permission 7024 blocks any change of client.
		if (reutil.Permiso.ok(7024)) {
			newClientButton.setEnabled(false);
			searchClientButton.setEnabled(false);
			clearClientButton.setEnabled(false);
		}
		if (!reutil.Permiso.ok(851))
			discountButton.setEnabled(false);
		if (!reutil.Permiso.ok(852))
			surchargeButton.setEnabled(false);

		// Changing the seller needs permission 838 on a note built from quotes and permission 1364
		// otherwise.
		if (quotes.size() > 0) {
			if (!reutil.Permiso.ok(838))
				sellerButton.setEnabled(false);
		} else if (!reutil.Permiso.ok(1364))
			sellerButton.setEnabled(false);

		// Without permission 792, neither price list can be changed and PxC cannot be toggled.
		if (!reutil.Permiso.ok(792)) {
			globalPriceListButton.setEnabled(false);
			partialPriceListButton.setEnabled(false);
			clearPartialListButton.setEnabled(false);
			weightedPricingCheck.setEnabled(false);
		}
		if (!reutil.Permiso.ok(2205))
			freeItemButton.setEnabled(false);
		if (reutil.Permiso.ok(7007))
			paymentTermsButton.setEnabled(false);

		if (!reutil.Permiso.ok(817) && salesNote != null && salesNote.approvalStatus != facturacion.ent.ApprovalState.APPROVED) {
			printButton.setEnabled(false);
			emailButton.setEnabled(false);
		}

		// Reopening a stored note needs one of permissions 810, 811, 829 or 800.
		if (!reutil.Permiso.ok(810) && !reutil.Permiso.ok(811) && !reutil.Permiso.ok(829) && !reutil.Permiso.ok(800))
			fromSalesNoteItem.setEnabled(false);
	}

	/**
	 * Starts a fresh, empty note at step 0 and sets the form to the defaults from the settings. It
	 * keeps the previous note's date, the current branch and the VAT mode. Cancel, loading a
	 * source document and finishing the last step all call it.
	 */
	private void resetDocument() {
		defineIlButton.setVisible(false);

		wizardStep = 0;
		connectionLost = false;
		quotes.clear();
		editing = false;
		reutil.Fecha currentDate;
		// If the previous note had a date, the new one inherits it (for example a back-dated note
		// chosen earlier); otherwise today's date is used.
		if (salesNote != null && salesNote.date != null)
			currentDate = salesNote.date;
		else
			currentDate = new reutil.Fecha();

		salesNote = new facturacion.ent.NotaVenta();
		salesNote.documentType = facturacion.ent.DocumentTypes.SALES_NOTE;
		salesNote.date = currentDate;
		if (vatMode == facturacion.ent.DocumentTypes.VAT_INCLUDED_MODE)
			salesNote.vatIncluded = 1;

		detailTable.clearSelection(); // the old note's selected row is no row of the new one
		// Clears every field of the dialog and then refills the header, so the branch field must
		// be set after this call.
		showDocumentHeader();
		salesNote.branchId = facturacion.ent.DocumentTypes.currentBranch.id;
		branchField.setText(facturacion.ent.DocumentTypes.currentBranch.name);
		// The branch of a new note is the current branch, and only permission 3 lets the user pick
		// another.
		branchButton.setEnabled(reutil.Permiso.ok(3));

		// Sets the payment days to 0 and also moves focus to the add-product button.
		setPaymentDays(0);

		printed = false;
		emailed = false;
		saved = false;

		modLabel.setText("");
		// These confirmation checks are cleared only when the settings require them, so each new
		// note must be confirmed again.
		if (settings.confirmPaymentTerms == 1)
			paymentConfirmCheck.setSelected(false);
		if (settings.confirmCostCenter == 1)
			costCenterConfirmCheck.setSelected(false);
		currencyLabel.setVisible(settings.useCurrency == 1);
		currencyField.setVisible(settings.useCurrency == 1);
		currencyButton.setVisible(settings.useCurrency == 1);
		currencyConfirmCheck.setVisible(settings.confirmCurrency == 1);
		currencyConfirmCheck.setSelected(false);
		showValuesCheck.setVisible(settings.showValuesOption == 1);
		showValuesCheck.setSelected(true);
		showLocationsCheck.setVisible(settings.showLocationsOption == 1);
		showLocationsCheck.setSelected(false);
		// discountMode 0 shows a single Descuento button; 1 shows separate percentage and amount
		// buttons.
		discountButton.setVisible(settings.discountMode == 0);
		discountPercentButton.setVisible(settings.discountMode == 1);
		discountAmountButton.setVisible(settings.discountMode == 1);

		printed = false;
		detailMode = 3;
		// Runs before clearClientFields, which calls updateButtons again once the client is empty.
		updateButtons();
		clearClientFields();

		if (creditAlert != null && creditAlert.isVisible()) {
			creditAlert.setVisible(false);
			creditAlert.dispose();
		}
	}

	/**
	 * Empties the client and billing-address display and sets billingBranch to null.
	 * salesNote.clientId is not changed here.
	 */
	private void clearClientFields() {
		client = new facturacion.ent.Client();
		rutField.setText("");
		nameField.setText("");
		shortNameField.setText("");
		clientNotesArea.setText("");
		billingBranch = null;
		addressField.setText("");
		communeField.setText("");
		phoneField1.setText("");
		phoneField2.setText("");
		headOfficeArrowLabel.setVisible(false);
		branchArrowLabel.setVisible(false);
		defaultBillingCheck.setSelected(false);
		contactField.setText("");
		updateButtons();
	}

	/**
	 * Creates every Swing component and wires its events to this dialog's listener methods. Most
	 * panels use AbsoluteLayout with fixed pixel positions, so moving a control means editing its
	 * constraints. pack() at the end sizes the dialog from those constraints.
	 */
	private void buildComponents() {
		sourceMenu = new JPopupMenu();
		fromQuoteItem = new JMenuItem();
		fromInvoiceItem = new JMenuItem();
		fromNewSalesNoteItem = new JMenuItem();
		fromSalesNoteItem = new JMenuItem();
		detailMenu = new JPopupMenu();
		moveDownItem = new JMenuItem();
		moveUpItem = new JMenuItem();
		modifyReferencedItem = new JMenuItem();
		rootPanel = new JPanel();
		mainTabs = new JTabbedPane();
		clientTabPanel = new JPanel();
		clientPanel = new JPanel();
		rutField = new JTextField();
		nameField = new JTextField();
		rutLabel = new JLabel();
		nameLabel = new JLabel();
		notesLabel = new JLabel();
		shortNameLabel = new JLabel();
		shortNameField = new JTextField();
		clientNotesScroll = new JScrollPane();
		clientNotesArea = new JTextArea();
		viewClientButton = new JButton();
		step1Label = new JLabel();
		newClientButton = new JButton();
		searchClientButton = new JButton();
		billingPanel = new JPanel();
		addressLabel = new JLabel();
		addressField = new JTextField();
		communeField = new JTextField();
		communeLabel = new JLabel();
		phoneLabel = new JLabel();
		phoneField1 = new JTextField();
		phoneField2 = new JTextField();
		headOfficeArrowLabel = new JLabel();
		branchAddressButton = new JButton();
		headOfficeButton = new JButton();
		branchArrowLabel = new JLabel();
		defaultBillingCheck = new JCheckBox();
		step2Label = new JLabel();
		emitFromPanel = new JPanel();
		emitFromLabel = new JLabel();
		emitFromButton = new JButton();
		clearClientButton = new JButton();
		salesTabPanel = new JPanel();
		datesPanel = new JPanel();
		issueLabel = new JLabel();
		issueDateField = new JTextField();
		issueDateButton = new JButton();
		paymentTermsButton = new JButton();
		paymentTermsField = new JTextField();
		paymentTermsLabel = new JLabel();
		paymentConfirmCheck = new JCheckBox();
		totalsPanel = new JPanel();
		netLabel = new JLabel();
		vatLabel = new JLabel();
		totalLabel = new JLabel();
		netField = new JTextField();
		vatField = new JTextField();
		totalField = new JTextField();
		exemptLabel = new JLabel();
		exemptField = new JTextField();
		taxLabel = new JLabel();
		taxField = new JTextField();
		globalDiscountLabel = new JLabel();
		globalDiscountField = new JTextField();
		globalSurchargeField = new JTextField();
		surchargeLabel = new JLabel();
		currencyLabel = new JLabel();
		currencyField = new JTextField();
		currencyButton = new JButton();
		currencyConfirmCheck = new JCheckBox();
		creditBalanceLabel = new JLabel();
		creditBalanceField = new JTextField();
		refreshCreditLabel = new JLabel();
		netCostPanel = new JPanel();
		dollarLabel = new JLabel();
		netCostField = new JTextField();
		marginLabel = new JLabel();
		addBarPanel = new JPanel();
		addLabel = new JLabel();
		addProductButton = new JButton();
		addServiceButton = new JButton();
		freeItemButton = new JButton();
		discountButton = new JButton();
		discountPercentButton = new JButton();
		discountAmountButton = new JButton();
		surchargeButton = new JButton();
		detailMenuButton = new JButton();
		priceListPanel = new JPanel();
		globalListLabel = new JLabel();
		globalListField = new JTextField();
		globalPriceListButton = new JButton();
		partialPriceListButton = new JButton();
		partialListField = new JTextField();
		partialLabel = new JLabel();
		clearPartialListButton = new JButton();
		weightedPricingCheck = new JCheckBox();
		lastPriceCheck = new JCheckBox();
		detailsTabs = new JTabbedPane();
		detailsPanel = new JPanel();
		detailsScroll = new JScrollPane();
		detailTable = new JTable();
		notesPanel = new JPanel();
		notesScroll = new JScrollPane();
		notesArea = new JTextArea();
		vatPanel = new JPanel();
		vatIncludedCheck = new JCheckBox();
		extraScroll = new JScrollPane();
		extraContentPanel = new JPanel();
		extraDataPanel = new JPanel();
		contactRowPanel = new JPanel();
		contactLabel = new JLabel();
		contactField = new JTextField();
		contactButton = new JButton();
		costCenterRowPanel = new JPanel();
		costCenterLabel = new JLabel();
		costCenterField = new JTextField();
		costCenterButton = new JButton();
		costCenterConfirmCheck = new JCheckBox();
		deliveryTermsRowPanel = new JPanel();
		deliveryTermsLabel = new JLabel();
		deliveryTermsField = new JTextField();
		quoteRowPanel = new JPanel();
		quoteLabel = new JLabel();
		quoteField = new JTextField();
		shipToRowPanel = new JPanel();
		shipToField = new JTextField();
		shipToButton = new JButton();
		copyShipToButton = new JButton();
		shipToCheck = new JCheckBox();
		partsRowPanel = new JPanel();
		partsShipLabel = new JLabel();
		partsShipField = new JTextField();
		clearPartsShipButton = new JButton();
		partsShipButton = new JButton();
		deliveryPlaceRowPanel = new JPanel();
		deliveryPlaceLabel = new JLabel();
		deliveryPlaceField = new JTextField();
		deliveryDateRowPanel = new JPanel();
		deliveryDateLabel = new JLabel();
		deliveryDateField = new JTextField();
		deliveryDateButton = new JButton();
		clearDeliveryDateButton = new JButton();
		immediateDeliveryCheck = new JCheckBox();
		multipleDatesButton = new JButton();
		liquidatorRowPanel = new JPanel();
		liquidatorLabel = new JLabel();
		liquidatorField = new JTextField();
		liquidatorButton = new JButton();
		clearLiquidatorButton = new JButton();
		plateRowPanel = new JPanel();
		plateLabel = new JLabel();
		plateField = new JTextField();
		purchaseOrderRowPanel = new JPanel();
		purchaseOrderLabel = new JLabel();
		purchaseOrderField = new JTextField();
		purchaseDateLabel = new JLabel();
		purchaseDateField = new JTextField();
		purchaseDateButton = new JButton();
		arrivalRowPanel = new JPanel();
		arrivalDateLabel = new JLabel();
		arrivalDateField = new JTextField();
		arrivalDateButton = new JButton();
		arrivalTimeLabel = new JLabel();
		arrivalTimeField = new JTextField();
		arrivalTimeButton = new JButton();
		clearArrivalTimeButton = new JButton();
		clearArrivalDateButton = new JButton();
		claimRowPanel = new JPanel();
		claimNumberLabel = new JLabel();
		claimField = new JTextField();
		branchRowPanel = new JPanel();
		branchLabel = new JLabel();
		branchField = new JTextField();
		branchButton = new JButton();
		sellerRowPanel = new JPanel();
		sellerLabel = new JLabel();
		sellerField = new JTextField();
		sellerButton = new JButton();
		printTabPanel = new JPanel();
		printButton = new JButton();
		previewPanel = new JPanel();
		step1SaveLabel = new JLabel();
		savedNoticeLabel = new JLabel();
		clipboardLabel = new JLabel();
		clipboardField = new JTextField();
		emailButton = new JButton();
		saveButton = new JButton();
		step2SendLabel = new JLabel();
		pagingPanel = new JPanel();
		pageLabel = new JLabel();
		pagingSpacerPanel = new JPanel();
		prevPageButton = new JButton();
		nextPageButton = new JButton();
		awaitingApprovalLabel = new JLabel();
		valueOptionsPanel = new JPanel();
		showValuesCheck = new JCheckBox();
		showLocationsCheck = new JCheckBox();
		connectionErrorLabel = new JLabel();
		footerPanel = new JPanel();
		modLabel = new JLabel();
		defineIlButton = new JButton();
		spacerLabel = new JLabel();
		doneButton = new JButton();
		backButton = new JButton();
		nextButton = new JButton();
		cancelButton = new JButton();
		bottomLeftPanel = new JPanel();
		clientCodeButton = new JButton();
		refreshCodesButton = new JButton();

		fromQuoteItem.setText("desde Cotizaci\u00f3n...");
		fromQuoteItem.addActionListener(this);
		sourceMenu.add(fromQuoteItem);
		fromInvoiceItem.setText("desde Factura...");
		fromInvoiceItem.addActionListener(this);
		sourceMenu.add(fromInvoiceItem);
		fromNewSalesNoteItem.setText("desde Nota de Venta(hacer nueva)");
		fromNewSalesNoteItem.addActionListener(this);
		sourceMenu.add(fromNewSalesNoteItem);
		fromSalesNoteItem.setText("desde Nota de Venta(para modificar)");
		fromSalesNoteItem.addActionListener(this);
		sourceMenu.add(fromSalesNoteItem);
		moveDownItem.setText("-> mover detalle hacia abajo");
		moveDownItem.addActionListener(this);
		detailMenu.add(moveDownItem);
		moveUpItem.setText("<- mover detalle hacia arriba");
		moveUpItem.addActionListener(this);
		detailMenu.add(moveUpItem);
		modifyReferencedItem.setText("modificar producto referenciado...");
		modifyReferencedItem.addActionListener(this);
		detailMenu.add(modifyReferencedItem);
		// 0 is DO_NOTHING_ON_CLOSE, so the close button only raises windowClosing, and
		// formWindowClosing decides whether to dispose.
		setDefaultCloseOperation(0);
		setTitle("Emisi\u00f3n de Nota de Venta");
		addWindowListener(this);
		addComponentListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		clientTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		clientPanel.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", 0, 0, null, new Color(0, 0, 255)));
		clientPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		rutField.setEditable(false);
		clientPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 110, -1));
		nameField.setEditable(false);
		clientPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 290, -1));
		rutLabel.setText("RUT");
		clientPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));
		nameLabel.setText("Nombre");
		clientPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));
		notesLabel.setText("Observaciones");
		clientPanel.add(notesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));
		shortNameLabel.setText("Nombre corto");
		clientPanel.add(shortNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));
		shortNameField.setEditable(false);
		clientPanel.add(shortNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 130, -1));
		clientNotesArea.setEditable(false);
		clientNotesArea.setLineWrap(true);
		clientNotesScroll.setViewportView(clientNotesArea);
		clientPanel.add(clientNotesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 290, 70));
		viewClientButton.setText("ver datos");
		viewClientButton.addActionListener(this);
		clientPanel.add(viewClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 20, -1, -1));
		clientTabPanel.add(clientPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 420, 198));
		step1Label.setForeground(new Color(0, 0, 255));
		step1Label.setText("1.- SELECCIONE CLIENTE");
		clientTabPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 162, -1, -1));
		newClientButton.setText("NUEVO");
		newClientButton.addActionListener(this);
		clientTabPanel.add(newClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 216, -1, -1));
		searchClientButton.setText("BUSCAR");
		searchClientButton.addActionListener(this);
		clientTabPanel.add(searchClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(576, 216, -1, -1));
		billingPanel.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n para Facturaci\u00f3n", 0, 0, null,
				new Color(0, 0, 255)));
		billingPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		addressLabel.setText("Direcci\u00f3n");
		billingPanel.add(addressLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));
		addressField.setEditable(false);
		billingPanel.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 280, -1));
		communeField.setEditable(false);
		billingPanel.add(communeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, 160, -1));
		communeLabel.setText("Comuna");
		billingPanel.add(communeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));
		phoneLabel.setText("Fonos");
		billingPanel.add(phoneLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));
		phoneField1.setEditable(false);
		billingPanel.add(phoneField1, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 126, 110, -1));
		phoneField2.setEditable(false);
		billingPanel.add(phoneField2, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 126, 110, -1));
		headOfficeArrowLabel.setText("->");
		billingPanel.add(headOfficeArrowLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));
		branchAddressButton.setText("SUCURSAL");
		branchAddressButton.addActionListener(this);
		billingPanel.add(branchAddressButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, -1, -1));
		headOfficeButton.setText("CASA MATRIZ");
		headOfficeButton.addActionListener(this);
		billingPanel.add(headOfficeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, -1, -1));
		branchArrowLabel.setText("->");
		billingPanel.add(branchArrowLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));
		defaultBillingCheck.setText("Facturaci\u00f3n por defecto es aqu\u00ed");
		defaultBillingCheck.setEnabled(false);
		billingPanel.add(defaultBillingCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, -1, -1));
		clientTabPanel.add(billingPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, 420, 189));
		step2Label.setForeground(new Color(0, 0, 255));
		step2Label.setText("2.- VERIFIQUE DIRECCI\u00d3N DE FACTURACI\u00d3N");
		clientTabPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 288, -1, -1));
		// FlowLayout alignment 2 is RIGHT.
		emitFromPanel.setLayout(new FlowLayout(2, 5, 0));
		// Font style 3 is BOLD plus ITALIC.
		emitFromLabel.setFont(new Font("Arial", 3, 12));
		emitFromLabel.setText("Emitir a partir de...");
		emitFromPanel.add(emitFromLabel);
		emitFromButton.setText("...");
		// Uses a mouse listener rather than an action listener so that mousePressed can open the
		// source menu at the click point.
		emitFromButton.addMouseListener(this);
		emitFromPanel.add(emitFromButton);
		clientTabPanel.add(emitFromPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 27, 252, 27));
		clearClientButton.setText("x");
		clearClientButton.addActionListener(this);
		clientTabPanel.add(clearClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 216, -1, -1));
		mainTabs.addTab("Datos Cliente", clientTabPanel);
		salesTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, null, new Color(0, 0, 255)));
		datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		issueLabel.setText("Emisi\u00f3n");
		datesPanel.add(issueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));
		issueDateField.setEditable(false);
		datesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 117, -1));
		issueDateButton.setText("...");
		issueDateButton.addActionListener(this);
		datesPanel.add(issueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));
		paymentTermsButton.setText("...");
		paymentTermsButton.addActionListener(this);
		datesPanel.add(paymentTermsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1, -1));
		paymentTermsField.setEditable(false);
		paymentTermsField.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
		datesPanel.add(paymentTermsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 54, 117, -1));
		paymentTermsLabel.setText("Cond. Pago");
		datesPanel.add(paymentTermsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));
		paymentConfirmCheck.addItemListener(this);
		datesPanel.add(paymentConfirmCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 54, -1, -1));
		salesTabPanel.add(datesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 297, 90));
		totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
		totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		netLabel.setText("Neto");
		totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));
		vatLabel.setText("IVA");
		totalsPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));
		totalLabel.setText("Total");
		totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));
		netField.setEditable(false);
		// Alignment 4 is SwingConstants.RIGHT, so amounts line up on the right.
		netField.setHorizontalAlignment(4);
		totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));
		vatField.setEditable(false);
		vatField.setHorizontalAlignment(4);
		totalsPanel.add(vatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));
		totalField.setEditable(false);
		totalField.setHorizontalAlignment(4);
		totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));
		exemptLabel.setText("Exento");
		totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));
		exemptField.setEditable(false);
		exemptField.setHorizontalAlignment(4);
		totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));
		taxLabel.setText("+ IMP.");
		totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));
		taxField.setEditable(false);
		taxField.setHorizontalAlignment(4);
		totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));
		globalDiscountLabel.setText("Dcto global");
		totalsPanel.add(globalDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));
		globalDiscountField.setEditable(false);
		globalDiscountField.setHorizontalAlignment(4);
		totalsPanel.add(globalDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 30, 80, -1));
		globalSurchargeField.setEditable(false);
		globalSurchargeField.setHorizontalAlignment(4);
		totalsPanel.add(globalSurchargeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 80, -1));
		surchargeLabel.setText("Rcgo global");
		totalsPanel.add(surchargeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 50, -1, -1));
		currencyLabel.setText("Moneda");
		totalsPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));
		currencyField.setEditable(false);
		totalsPanel.add(currencyField, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 126, 54, -1));
		currencyButton.setText("...");
		currencyButton.addActionListener(this);
		totalsPanel.add(currencyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 126, -1, -1));
		totalsPanel.add(currencyConfirmCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 126, -1, -1));
		creditBalanceLabel.setText("Saldo Cr\u00e9dito:");
		totalsPanel.add(creditBalanceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 135, -1, -1));
		creditBalanceField.setEditable(false);
		creditBalanceField.setHorizontalAlignment(4);
		totalsPanel.add(creditBalanceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 135, 81, -1));
		refreshCreditLabel.setText("act.");
		refreshCreditLabel.setToolTipText("Cargar de nuevo el saldo de cr\u00e9dito");
		refreshCreditLabel.addMouseListener(this);
		totalsPanel.add(refreshCreditLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 135, -1, -1));
		netCostPanel.setBorder(BorderFactory.createTitledBorder("Costo Neto Prod."));
		netCostPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		dollarLabel.setText("$");
		netCostPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
		netCostField.setEditable(false);
		netCostField.setHorizontalAlignment(4);
		netCostPanel.add(netCostField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, 81, -1));
		marginLabel.setText("m: 00,0%");
		netCostPanel.add(marginLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 20, -1, -1));
		totalsPanel.add(netCostPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, 189, 45));
		salesTabPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 9, 387, 162));
		addBarPanel.setLayout(new FlowLayout(2));
		addLabel.setText("AGREGAR :  ");
		addBarPanel.add(addLabel);
		addProductButton.setText("Producto");
		addProductButton.addActionListener(this);
		addBarPanel.add(addProductButton);
		addServiceButton.setText("Servicio");
		addServiceButton.addActionListener(this);
		addBarPanel.add(addServiceButton);
		freeItemButton.setText("\u00cdtem libre");
		freeItemButton.addActionListener(this);
		addBarPanel.add(freeItemButton);
		discountButton.setText("Descuento");
		discountButton.addActionListener(this);
		addBarPanel.add(discountButton);
		discountPercentButton.setText("Dcto %");
		discountPercentButton.addActionListener(this);
		addBarPanel.add(discountPercentButton);
		discountAmountButton.setText("Dcto $");
		discountAmountButton.addActionListener(this);
		addBarPanel.add(discountAmountButton);
		surchargeButton.setText("Recargo");
		surchargeButton.addActionListener(this);
		addBarPanel.add(surchargeButton);
		detailMenuButton.setText("...");
		// Like emitFromButton, this button opens its popup from mousePressed.
		detailMenuButton.addMouseListener(this);
		addBarPanel.add(detailMenuButton);
		salesTabPanel.add(addBarPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 414, 711, 36));
		priceListPanel.setBorder(BorderFactory.createTitledBorder(null, "Lista de Precios a Usar", 0, 0, null, new Color(0, 0, 255)));
		priceListPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		globalListLabel.setText("Global");
		priceListPanel.add(globalListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));
		globalListField.setEditable(false);
		priceListPanel.add(globalListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 27, 144, -1));
		globalPriceListButton.setText("...");
		globalPriceListButton.addActionListener(this);
		priceListPanel.add(globalPriceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 27, -1, -1));
		partialPriceListButton.setText("...");
		partialPriceListButton.addActionListener(this);
		priceListPanel.add(partialPriceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 27, -1, -1));
		partialListField.setEditable(false);
		priceListPanel.add(partialListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 27, 144, -1));
		partialLabel.setText("Parcial");
		priceListPanel.add(partialLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 27, -1, -1));
		clearPartialListButton.setText("x");
		clearPartialListButton.addActionListener(this);
		priceListPanel.add(clearPartialListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 27, -1, -1));
		// Starts selected; updateWeightedPricing resets it whenever a client or a price list
		// changes.
		weightedPricingCheck.setSelected(true);
		weightedPricingCheck.setText("PxC");
		weightedPricingCheck.setToolTipText("Se refiere al uso autom\u00e1tico de ponderamiento de precios seg\u00fan cantidad");
		priceListPanel.add(weightedPricingCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 27, -1, -1));
		lastPriceCheck.setText("U.P.");
		lastPriceCheck.setToolTipText("Se refiere a que el \u00faltimo precio dado al cliente tiene absoluta prioridad");
		priceListPanel.add(lastPriceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 27, -1, -1));
		salesTabPanel.add(priceListPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 702, 63));
		// Double-clicking the detail tabs toggles the enlarged table.
		detailsTabs.addMouseListener(this);
		detailsPanel.setLayout(new BorderLayout());
		// The table starts with no columns until fillDetailTable fills it.
		detailTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		detailTable.addMouseListener(this);
		detailTable.addMouseMotionListener(this);
		detailTable.addKeyListener(this);
		detailsScroll.setViewportView(detailTable);
		detailsPanel.add(detailsScroll, "Center");
		detailsTabs.addTab("Detalles", detailsPanel);
		notesPanel.setLayout(new BorderLayout());
		notesArea.setColumns(20);
		notesArea.setRows(5);
		notesScroll.setViewportView(notesArea);
		notesPanel.add(notesScroll, "Center");
		detailsTabs.addTab("Notas", notesPanel);
		salesTabPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 243, 702, 162));
		vatPanel.setBorder(BorderFactory.createTitledBorder("Precios con IVA?"));
		vatPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		vatIncludedCheck.setText("Precios c/IVA");
		vatIncludedCheck.addItemListener(this);
		vatPanel.add(vatIncludedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, -1, -1));
		salesTabPanel.add(vatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, 297, 45));
		mainTabs.addTab("Datos Venta", salesTabPanel);
		// The preferred height of 570 is taller than the tab, so the extra-data tab scrolls. The
		// null layout means the inner panel is placed by its explicit setBounds below.
		extraContentPanel.setPreferredSize(new Dimension(0, 570));
		extraContentPanel.setLayout(null);
		extraDataPanel.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
		// Axis 1 is Y_AXIS, so the rows stack vertically.
		extraDataPanel.setLayout(new BoxLayout(extraDataPanel, 1));
		contactRowPanel.setMinimumSize(new Dimension(513, 28));
		contactRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		contactLabel.setText("Atenci\u00f3n (contacto)");
		contactRowPanel.add(contactLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		contactRowPanel.add(contactField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		contactButton.setText("...");
		contactButton.addActionListener(this);
		contactRowPanel.add(contactButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		extraDataPanel.add(contactRowPanel);
		costCenterRowPanel.setMinimumSize(new Dimension(513, 28));
		costCenterRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		costCenterLabel.setText("Centro de Costo");
		costCenterRowPanel.add(costCenterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		costCenterField.setEditable(false);
		costCenterField.setFocusable(false);
		costCenterRowPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		costCenterButton.setText("...");
		costCenterButton.addActionListener(this);
		costCenterRowPanel.add(costCenterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		costCenterConfirmCheck.setText(" ");
		costCenterRowPanel.add(costCenterConfirmCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 6, -1, -1));
		extraDataPanel.add(costCenterRowPanel);
		deliveryTermsRowPanel.setMinimumSize(new Dimension(468, 28));
		deliveryTermsRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		deliveryTermsLabel.setText("Cond. de Entrega");
		deliveryTermsRowPanel.add(deliveryTermsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
		deliveryTermsRowPanel.add(deliveryTermsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		extraDataPanel.add(deliveryTermsRowPanel);
		quoteRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		quoteLabel.setText("Cotizaci\u00f3n");
		quoteRowPanel.add(quoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		quoteRowPanel.add(quoteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 110, -1));
		extraDataPanel.add(quoteRowPanel);
		shipToRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		shipToField.setEditable(false);
		shipToRowPanel.add(shipToField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));
		shipToButton.setText("...");
		shipToButton.addActionListener(this);
		shipToRowPanel.add(shipToButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));
		copyShipToButton.setText("=");
		copyShipToButton.addActionListener(this);
		shipToRowPanel.add(copyShipToButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));
		// Ship-to starts selected, so the shipping address copies the billing address unless the
		// user changes it.
		shipToCheck.setSelected(true);
		shipToCheck.setText("Despachamos A:");
		shipToCheck.setMargin(new Insets(2, 0, 2, 2));
		shipToCheck.addItemListener(this);
		shipToRowPanel.add(shipToCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 4, -1, -1));
		extraDataPanel.add(shipToRowPanel);
		partsRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		partsShipLabel.setText("Env\u00edo Repuestos");
		partsRowPanel.add(partsShipLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		partsShipField.setEditable(false);
		partsShipField.setFocusable(false);
		partsRowPanel.add(partsShipField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		clearPartsShipButton.setText("x");
		clearPartsShipButton.setFocusable(false);
		clearPartsShipButton.addActionListener(this);
		partsRowPanel.add(clearPartsShipButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 6, -1, -1));
		partsShipButton.setText("...");
		partsShipButton.addActionListener(this);
		partsRowPanel.add(partsShipButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		extraDataPanel.add(partsRowPanel);
		deliveryPlaceRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		deliveryPlaceLabel.setText("Lugar de Entrega");
		deliveryPlaceRowPanel.add(deliveryPlaceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		deliveryPlaceRowPanel.add(deliveryPlaceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		extraDataPanel.add(deliveryPlaceRowPanel);
		deliveryDateRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		deliveryDateLabel.setText("Fecha de Entrega");
		deliveryDateRowPanel.add(deliveryDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		deliveryDateField.setEditable(false);
		deliveryDateRowPanel.add(deliveryDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 108, -1));
		deliveryDateButton.setText("...");
		deliveryDateButton.addActionListener(this);
		deliveryDateRowPanel.add(deliveryDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 6, -1, -1));
		clearDeliveryDateButton.setText("x");
		clearDeliveryDateButton.setFocusable(false);
		clearDeliveryDateButton.addActionListener(this);
		deliveryDateRowPanel.add(clearDeliveryDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 6, -1, -1));
		immediateDeliveryCheck.setText("INMEDIATA");
		immediateDeliveryCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		immediateDeliveryCheck.setMargin(new Insets(0, 0, 0, 0));
		immediateDeliveryCheck.addItemListener(this);
		deliveryDateRowPanel.add(immediateDeliveryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 10, -1, -1));
		multipleDatesButton.setText("varias...");
		multipleDatesButton.addActionListener(this);
		deliveryDateRowPanel.add(multipleDatesButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		extraDataPanel.add(deliveryDateRowPanel);
		liquidatorRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		liquidatorLabel.setText("Liquidador");
		liquidatorRowPanel.add(liquidatorLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		liquidatorField.setEditable(false);
		liquidatorField.setFocusable(false);
		liquidatorRowPanel.add(liquidatorField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		liquidatorButton.setText("...");
		liquidatorButton.addActionListener(this);
		liquidatorRowPanel.add(liquidatorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		clearLiquidatorButton.setText("x");
		clearLiquidatorButton.setFocusable(false);
		clearLiquidatorButton.addActionListener(this);
		liquidatorRowPanel.add(clearLiquidatorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 6, -1, -1));
		extraDataPanel.add(liquidatorRowPanel);
		plateRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		plateLabel.setText("Patente");
		plateRowPanel.add(plateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		plateRowPanel.add(plateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 108, -1));
		extraDataPanel.add(plateRowPanel);
		purchaseOrderRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		purchaseOrderLabel.setText("Orden de Compra");
		purchaseOrderRowPanel.add(purchaseOrderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		// Pressing Enter in the purchase order field opens the order-date picker.
		purchaseOrderField.addActionListener(this);
		purchaseOrderRowPanel.add(purchaseOrderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 108, -1));
		purchaseDateLabel.setText("Fecha Orden");
		purchaseOrderRowPanel.add(purchaseDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 6, -1, -1));
		purchaseDateField.setEditable(false);
		purchaseDateField.setFocusable(false);
		purchaseOrderRowPanel.add(purchaseDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 6, 90, -1));
		purchaseDateButton.setText("...");
		purchaseDateButton.addActionListener(this);
		purchaseOrderRowPanel.add(purchaseDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		extraDataPanel.add(purchaseOrderRowPanel);
		arrivalRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		arrivalDateLabel.setText("Fecha llegada OC");
		arrivalRowPanel.add(arrivalDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		arrivalDateField.setEditable(false);
		arrivalDateField.setFocusable(false);
		arrivalRowPanel.add(arrivalDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 81, -1));
		arrivalDateButton.setText("...");
		arrivalDateButton.addActionListener(this);
		arrivalRowPanel.add(arrivalDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 6, -1, -1));
		arrivalTimeLabel.setText("Hora");
		arrivalRowPanel.add(arrivalTimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 6, -1, -1));
		arrivalTimeField.setEditable(false);
		arrivalTimeField.setFocusable(false);
		arrivalTimeField.addActionListener(this);
		arrivalRowPanel.add(arrivalTimeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 6, 90, -1));
		arrivalTimeButton.setText("...");
		arrivalTimeButton.addActionListener(this);
		arrivalRowPanel.add(arrivalTimeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		clearArrivalTimeButton.setText("x");
		clearArrivalTimeButton.setFocusable(false);
		clearArrivalTimeButton.addActionListener(this);
		arrivalRowPanel.add(clearArrivalTimeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 6, -1, -1));
		clearArrivalDateButton.setText("x");
		clearArrivalDateButton.addActionListener(this);
		arrivalRowPanel.add(clearArrivalDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 6, -1, -1));
		extraDataPanel.add(arrivalRowPanel);
		claimRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		claimNumberLabel.setText("Siniestro N\u00b0");
		claimRowPanel.add(claimNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		claimRowPanel.add(claimField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 108, -1));
		extraDataPanel.add(claimRowPanel);
		branchRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		branchLabel.setText("Sucursal");
		branchRowPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		branchField.setEditable(false);
		branchRowPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 144, -1));
		branchButton.setText("...");
		branchButton.addActionListener(this);
		branchRowPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 6, 45, -1));
		extraDataPanel.add(branchRowPanel);
		sellerRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		sellerLabel.setText("Vendedor");
		sellerRowPanel.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		sellerField.setEditable(false);
		sellerField.setFocusable(false);
		sellerRowPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));
		sellerButton.setText("...");
		sellerButton.addActionListener(this);
		sellerRowPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		extraDataPanel.add(sellerRowPanel);
		extraContentPanel.add(extraDataPanel);
		extraDataPanel.setBounds(72, 18, 585, 441);
		extraScroll.setViewportView(extraContentPanel);
		mainTabs.addTab("M\u00e1s Datos", extraScroll);
		printTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		printButton.setText("Imprimir");
		printButton.addActionListener(this);
		printTabPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 360, -1, -1));
		previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, null, new Color(0, 0, 255)));
		previewPanel.setLayout(new BorderLayout());
		printTabPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));
		step1SaveLabel.setForeground(new Color(0, 0, 255));
		step1SaveLabel.setText("PASO 1: GUARDAR");
		printTabPanel.add(step1SaveLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 198, -1, -1));
		savedNoticeLabel.setFont(new Font("Tahoma", 1, 11));
		savedNoticeLabel.setForeground(new Color(0, 160, 0));
		savedNoticeLabel.setText("NOTA GUARDADA CON EL N\u00daMERO ...");
		printTabPanel.add(savedNoticeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 270, -1, -1));
		clipboardLabel.setFont(new Font("Tahoma", 1, 11));
		clipboardLabel.setForeground(new Color(0, 160, 0));
		clipboardLabel.setText("UBICACI\u00d3N DE ARCHIVO EN PORTAPAPELES");
		printTabPanel.add(clipboardLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 387, -1, -1));
		clipboardField.setEditable(false);
		printTabPanel.add(clipboardField, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 405, 306, -1));
		emailButton.setText("Enviar por E-mail");
		emailButton.addActionListener(this);
		printTabPanel.add(emailButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 360, -1, -1));
		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		printTabPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 243, -1, -1));
		step2SendLabel.setForeground(new Color(0, 0, 255));
		step2SendLabel.setText("PASO 2: \u00bfEnviar por E-MAIL? \u00bfIMPRIMIR?");
		printTabPanel.add(step2SendLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 315, -1, -1));
		pageLabel.setText("P\u00e1gina 1 de 1");
		pagingPanel.add(pageLabel);
		pagingPanel.add(pagingSpacerPanel);
		prevPageButton.setText("<");
		prevPageButton.addActionListener(this);
		pagingPanel.add(prevPageButton);
		nextPageButton.setText(">");
		nextPageButton.addActionListener(this);
		pagingPanel.add(nextPageButton);
		printTabPanel.add(pagingPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 36));
		awaitingApprovalLabel.setFont(new Font("Tahoma", 1, 11));
		awaitingApprovalLabel.setForeground(new Color(255, 0, 0));
		awaitingApprovalLabel.setText("ESPERANDO APROBACI\u00d3N...");
		printTabPanel.add(awaitingApprovalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 297, -1, -1));
		// FlowLayout alignment 1 is CENTER.
		valueOptionsPanel.setLayout(new FlowLayout(1, 5, 0));
		showValuesCheck.setSelected(true);
		showValuesCheck.setText("Con Valores");
		showValuesCheck.setMargin(new Insets(0, 2, 0, 2));
		showValuesCheck.addItemListener(this);
		valueOptionsPanel.add(showValuesCheck);
		showLocationsCheck.setText("Con Ubicaciones");
		showLocationsCheck.setMargin(new Insets(0, 2, 0, 2));
		showLocationsCheck.addItemListener(this);
		valueOptionsPanel.add(showLocationsCheck);
		printTabPanel.add(valueOptionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 333, 279, 27));
		connectionErrorLabel.setFont(new Font("Tahoma", 1, 11));
		connectionErrorLabel.setForeground(new Color(255, 0, 0));
		// The underlined text marks the label as clickable; clicking it explains that retrying the
		// save is allowed.
		connectionErrorLabel.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
		connectionErrorLabel.addMouseListener(this);
		printTabPanel.add(connectionErrorLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 225, -1, -1));
		// The tabs are added in the order 0 to 3, which wizardStep relies on.
		mainTabs.addTab("Impresi\u00f3n", printTabPanel);
		rootPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 729, 480));
		footerPanel.setLayout(new FlowLayout(2));
		modLabel.setText("Mod");
		footerPanel.add(modLabel);
		defineIlButton.setBackground(new Color(255, 0, 0));
		defineIlButton.setFont(new Font("Tahoma", 1, 11));
		defineIlButton.setForeground(new Color(255, 0, 0));
		defineIlButton.setText("Def.IL");
		defineIlButton.addActionListener(this);
		footerPanel.add(defineIlButton);
		spacerLabel.setText("              ");
		footerPanel.add(spacerLabel);
		doneButton.setText("Listo!");
		doneButton.addActionListener(this);
		footerPanel.add(doneButton);
		backButton.setText("< Atr\u00e1s");
		backButton.addActionListener(this);
		footerPanel.add(backButton);
		nextButton.setText("Siguiente >");
		nextButton.addActionListener(this);
		footerPanel.add(nextButton);
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		footerPanel.add(cancelButton);
		rootPanel.add(footerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 477, 540, 30));
		// FlowLayout alignment 3 is LEADING.
		bottomLeftPanel.setLayout(new FlowLayout(3));
		clientCodeButton.setText("Cod.Cli");
		clientCodeButton.addActionListener(this);
		bottomLeftPanel.add(clientCodeButton);
		refreshCodesButton.setText("act");
		refreshCodesButton.addActionListener(this);
		bottomLeftPanel.add(refreshCodesButton);
		rootPanel.add(bottomLeftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 477, 189, 36));
		getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 738, 513));
		pack();
	}

	/**
	 * Dispatches every button, text-field and menu action by comparing the event source with each
	 * component. A new control needs its own branch here, in addition to the addActionListener
	 * call.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == viewClientButton) {
			viewClientActionPerformed(event);
		} else if (event.getSource() == newClientButton) {
			newClientActionPerformed(event);
		} else if (event.getSource() == searchClientButton) {
			searchClientActionPerformed(event);
		} else if (event.getSource() == branchAddressButton) {
			branchAddressActionPerformed(event);
		} else if (event.getSource() == headOfficeButton) {
			headOfficeActionPerformed(event);
		} else if (event.getSource() == clearClientButton) {
			clearClientActionPerformed(event);
		} else if (event.getSource() == issueDateButton) {
			issueDateActionPerformed(event);
		} else if (event.getSource() == paymentTermsButton) {
			paymentTermsActionPerformed(event);
		} else if (event.getSource() == currencyButton) {
			currencyActionPerformed(event);
		} else if (event.getSource() == addProductButton) {
			addProductActionPerformed(event);
		} else if (event.getSource() == addServiceButton) {
			addServiceActionPerformed(event);
		} else if (event.getSource() == freeItemButton) {
			freeItemActionPerformed(event);
		} else if (event.getSource() == discountButton) {
			discountActionPerformed(event);
		} else if (event.getSource() == discountPercentButton) {
			discountPercentActionPerformed(event);
		} else if (event.getSource() == discountAmountButton) {
			discountAmountActionPerformed(event);
		} else if (event.getSource() == surchargeButton) {
			surchargeActionPerformed(event);
		} else if (event.getSource() == globalPriceListButton) {
			globalPriceListActionPerformed(event);
		} else if (event.getSource() == partialPriceListButton) {
			partialPriceListActionPerformed(event);
		} else if (event.getSource() == clearPartialListButton) {
			clearPartialListActionPerformed(event);
		} else if (event.getSource() == contactButton) {
			contactActionPerformed(event);
		} else if (event.getSource() == costCenterButton) {
			costCenterActionPerformed(event);
		} else if (event.getSource() == shipToButton) {
			shipToActionPerformed(event);
		} else if (event.getSource() == copyShipToButton) {
			copyShipToActionPerformed(event);
		} else if (event.getSource() == clearPartsShipButton) {
			clearPartsShipActionPerformed(event);
		} else if (event.getSource() == partsShipButton) {
			partsShipActionPerformed(event);
		} else if (event.getSource() == deliveryDateButton) {
			deliveryDateActionPerformed(event);
		} else if (event.getSource() == clearDeliveryDateButton) {
			clearDeliveryDateActionPerformed(event);
		} else if (event.getSource() == multipleDatesButton) {
			multipleDatesActionPerformed(event);
		} else if (event.getSource() == liquidatorButton) {
			liquidatorActionPerformed(event);
		} else if (event.getSource() == clearLiquidatorButton) {
			clearLiquidatorActionPerformed(event);
		} else if (event.getSource() == purchaseOrderField) {
			purchaseOrderFieldActionPerformed(event);
		} else if (event.getSource() == purchaseDateButton) {
			purchaseDateActionPerformed(event);
		} else if (event.getSource() == arrivalDateButton) {
			arrivalDateActionPerformed(event);
		} else if (event.getSource() == arrivalTimeField) {
			arrivalTimeFieldActionPerformed(event);
		} else if (event.getSource() == arrivalTimeButton) {
			arrivalTimeActionPerformed(event);
		} else if (event.getSource() == clearArrivalTimeButton) {
			clearArrivalTimeActionPerformed(event);
		} else if (event.getSource() == clearArrivalDateButton) {
			clearArrivalDateActionPerformed(event);
		} else if (event.getSource() == branchButton) {
			branchActionPerformed(event);
		} else if (event.getSource() == sellerButton) {
			sellerActionPerformed(event);
		} else if (event.getSource() == printButton) {
			printActionPerformed(event);
		} else if (event.getSource() == emailButton) {
			emailActionPerformed(event);
		} else if (event.getSource() == saveButton) {
			saveActionPerformed(event);
		} else if (event.getSource() == prevPageButton) {
			prevPageActionPerformed(event);
		} else if (event.getSource() == nextPageButton) {
			nextPageActionPerformed(event);
		} else if (event.getSource() == defineIlButton) {
			defineIlActionPerformed(event);
		} else if (event.getSource() == doneButton) {
			doneActionPerformed(event);
		} else if (event.getSource() == backButton) {
			backActionPerformed(event);
		} else if (event.getSource() == nextButton) {
			nextActionPerformed(event);
		} else if (event.getSource() == cancelButton) {
			cancelActionPerformed(event);
		} else if (event.getSource() == clientCodeButton) {
			clientCodeActionPerformed(event);
		} else if (event.getSource() == refreshCodesButton) {
			refreshCodesActionPerformed(event);
		} else if (event.getSource() == fromQuoteItem) {
			fromQuoteActionPerformed(event);
		} else if (event.getSource() == fromInvoiceItem) {
			fromInvoiceActionPerformed(event);
		} else if (event.getSource() == fromNewSalesNoteItem) {
			fromNewSalesNoteActionPerformed(event);
		} else if (event.getSource() == fromSalesNoteItem) {
			fromSalesNoteActionPerformed(event);
		} else if (event.getSource() == moveDownItem) {
			moveDownActionPerformed(event);
		} else if (event.getSource() == moveUpItem) {
			moveUpActionPerformed(event);
		} else if (event.getSource() == modifyReferencedItem) {
			modifyReferencedActionPerformed(event);
		}
	}

	/**
	 * This empty handler and the others like it exist only to complete the listener interfaces the
	 * dialog implements.
	 */
	@Override
	public void componentHidden(ComponentEvent event) {}

	/**
	 * Reacts only to moves of the dialog itself, so the two attached dialogs can follow it.
	 */
	@Override
	public void componentMoved(ComponentEvent event) {
		if (event.getSource() == this) {
			formComponentMoved(event);
		}
	}

	@Override
	public void componentResized(ComponentEvent event) {}

	@Override
	public void componentShown(ComponentEvent event) {}

	/**
	 * Item events arrive both for user clicks and for setSelected calls that change the state. The
	 * handlers read the checkbox state, not the event, so programmatic changes (for example the
	 * VAT check set in showDocumentHeader) also run them.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == paymentConfirmCheck) {
			paymentConfirmItemStateChanged(event);
		} else if (event.getSource() == vatIncludedCheck) {
			vatIncludedItemStateChanged(event);
		} else if (event.getSource() == shipToCheck) {
			shipToItemStateChanged(event);
		} else if (event.getSource() == immediateDeliveryCheck) {
			immediateDeliveryItemStateChanged(event);
		} else if (event.getSource() == showValuesCheck) {
			showValuesItemStateChanged(event);
		} else if (event.getSource() == showLocationsCheck) {
			showLocationsItemStateChanged(event);
		}
	}

	/**
	 * Only key presses in the detail table are handled.
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		if (event.getSource() == detailTable) {
			detailTableKeyPressed(event);
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {}

	@Override
	public void keyTyped(KeyEvent event) {}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == refreshCreditLabel) {
			refreshCreditMouseClicked(event);
		} else if (event.getSource() == detailsTabs) {
			detailsTabsMouseClicked(event);
		} else if (event.getSource() == detailTable) {
			detailTableMouseClicked(event);
		} else if (event.getSource() == connectionErrorLabel) {
			connectionErrorMouseClicked(event);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {}

	@Override
	public void mouseExited(MouseEvent event) {}

	/**
	 * Both popups open on press, at the press point.
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		if (event.getSource() == emitFromButton) {
			emitFromMousePressed(event);
		} else if (event.getSource() == detailMenuButton) {
			detailMenuMousePressed(event);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {}

	@Override
	public void mouseDragged(MouseEvent event) {}

	/**
	 * Drives the description tooltip of the detail table.
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		if (event.getSource() == detailTable) {
			detailTableMouseMoved(event);
		}
	}

	@Override
	public void windowActivated(WindowEvent event) {}

	@Override
	public void windowClosed(WindowEvent event) {}

	@Override
	public void windowClosing(WindowEvent event) {
		if (event.getSource() == this) {
			formWindowClosing(event);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent event) {}

	@Override
	public void windowDeiconified(WindowEvent event) {}

	@Override
	public void windowIconified(WindowEvent event) {}

	@Override
	public void windowOpened(WindowEvent event) {}

	/**
	 * Selecting the check marks the note for immediate delivery and clears the shown date.
	 * Deselecting changes nothing on the note here; step 2 calls clearImmediateDelivery when the
	 * box is left unchecked.
	 */
	private void immediateDeliveryItemStateChanged(ItemEvent event) {
		if (immediateDeliveryCheck.isSelected()) {
			salesNote.markImmediateDelivery();
			deliveryDateField.setText("");
			multipleDatesButton.setFont(new Font("Tahoma", 0, 11));
		}
		updateButtons();
	}

	private void clearDeliveryDateActionPerformed(ActionEvent event) {
		salesNote.clearDeliveryDate();
		deliveryDateField.setText("");
		updateButtons();
	}

	/**
	 * A null result means the picker was cancelled. Choosing a date turns off immediate delivery
	 * on both the note and the checkbox, and that deselect only triggers a refresh.
	 */
	private void deliveryDateActionPerformed(ActionEvent event) {
		reutil.VObtFecha dateDialog = new reutil.VObtFecha(this, true, salesNote.deliveryDate);
		if (dateDialog.get() == null) {
			return;
		}
		salesNote.setDeliveryDate(dateDialog.get());
		salesNote.immediateDelivery = 0;
		immediateDeliveryCheck.setSelected(false);
		deliveryDateField.setText("" + salesNote.deliveryDate);
		multipleDatesButton.setFont(new Font("Tahoma", 0, 11));
		updateButtons();
	}

	/**
	 * Switching between net and VAT-inclusive prices makes the note recompute its amounts before
	 * the totals are redrawn.
	 */
	private void vatIncludedItemStateChanged(ItemEvent event) {
		if (vatIncludedCheck.isSelected()) {
			salesNote.vatIncluded = 1;
		} else {
			salesNote.vatIncluded = 0;
		}
		salesNote.recalculate();
		refreshTotals();
		updateButtons();
	}

	/**
	 * No bounds test is needed here because updateButtons disables this button on the last page.
	 */
	private void nextPageActionPerformed(ActionEvent event) {
		pagePreview.setCurrentPage(pagePreview.getCurrentPage() + 1);
		pageLabel.setText("P\u00e1gina " + (pagePreview.getCurrentPage() + 1) + " de " + pagePreview.getPageCount());
		repaint();
		updateButtons();
	}

	private void prevPageActionPerformed(ActionEvent event) {
		pagePreview.setCurrentPage(pagePreview.getCurrentPage() - 1);
		pageLabel.setText("P\u00e1gina " + (pagePreview.getCurrentPage() + 1) + " de " + pagePreview.getPageCount());
		repaint();
		updateButtons();
	}

	private void saveActionPerformed(ActionEvent event) {
		saveDocument();
	}

	/**
	 * Sends the note to the server and copies back the fields the server assigns. A
	 * RemoteException leaves the outcome unknown and sets connectionLost; other errors are only
	 * shown. Either way saved stays false, so Save stays enabled.
	 */
	private void saveDocument() {
		// the same request id is sent again on retries, so the note is not stored twice
		if (salesNote.requestId == 0L) {
			salesNote.requestId = Util.uniqueId();
		}
		try {
			facturacion.ent.SaveResult result = facturacion.app.AppContext.DataAccess.saveSalesNote(facturacion.app.AppContext.Session, salesNote, editing);
			connectionLost = false;
			salesNote.approvalStatus = result.approvalStatus;
			salesNote.number = result.number;
			salesNote.id = result.id;
			salesNote.savedDate = result.savedDate;
			salesNote.savedTime = result.savedTime;
			salesNote.revision = result.revision;
		} catch (Exception e) {
			// Only a remote failure freezes navigation; a failure the server reported leaves the
			// wizard usable.
			if (e instanceof RemoteException) {
				connectionLost = true;
				updateButtons();
			}
			UtilI.showError(this, e);
			return;
		}
		saved = true;
		savedNoticeLabel.setText("GUARDADA CON N\u00daMERO " + salesNote.number);
		// Lays the preview out again now that the server-assigned fields are filled in.
		pagePreview.layoutPages();
		updateButtons();
		// A pending approval starts an ApprovalPoller. Users without permission 817 cannot print
		// or email until the status is approved.
		if (salesNote.approvalStatus == facturacion.ent.ApprovalState.PENDING) {
			startApprovalWatcher();
		}
	}

	/**
	 * Starts an ApprovalPoller that receives this dialog as both of its arguments.
	 */
	private void startApprovalWatcher() {
		new ApprovalPoller(this, this).start();
	}

	/**
	 * Exports the note as nota_venta_<number>.pdf in the temp directory (number 1532 gives
	 * nota_venta_1532.pdf), opens it in a viewer and starts a mail with the note number as the
	 * subject. If the export fails, nothing else happens and emailed stays false.
	 */
	private void emailActionPerformed(ActionEvent event) {
		try {
			pagePreview.exportPdf(Util.getTempDir() + File.separator + "nota_venta_" + salesNote.number + ".pdf");
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		File file = new File(Util.getTempDir() + File.separator + "nota_venta_" + salesNote.number + ".pdf");
		emailed = true;
		// Swaps separators for '>' and collapses doubled ones before swapping back, so
		// "/tmp//nota_venta_7.pdf" becomes "/tmp/nota_venta_7.pdf".
		String path = file.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">")
				.replace('>', File.separatorChar);
		mailComposed = true;
		new reutil.PdfViewer(this, false, "\"" + path + "\"");
		UtilI.composeEmail("", "Nota de Venta, No." + salesNote.number, "");
		updateButtons();
	}

	/**
	 * A free item gets no product, price lookup or tax here. The quantity (default 1) is asked
	 * first and everything else is set in the line editor. Cancelling at either prompt leaves the
	 * note unchanged.
	 */
	private void freeItemActionPerformed(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null) {
			return;
		}
		facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
		// The number is one past the current line count; with 3 lines the new one is number 4.
		line.lineNumber = salesNote.lines.size() + 1;
		line.quantity = quantity;
		ProductLineDialog lineDialog = new ProductLineDialog(this, true, line, salesNote, detailMode);
		if (lineDialog.getResult() == null) {
			return;
		}
		facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
		salesNote.addLine(edited);
		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateButtons();
	}

	private void clearPartialListActionPerformed(ActionEvent event) {
		partialPriceList = null;
		partialListField.setText("");
		updateButtons();
		// Once the partial list is gone, the PxC default depends only on the global list.
		updateWeightedPricing();
	}

	private void partialPriceListActionPerformed(ActionEvent event) {
		PriceListDialog chooser = new PriceListDialog(this, true, facturacion.ent.PriceList.PARTIAL, false);
		if (chooser.getResult() == null) {
			return;
		}
		partialPriceList = (facturacion.ent.PriceList) chooser.getResult();
		partialListField.setText(partialPriceList.name);
		updateWeightedPricing();
		updateButtons();
	}

	/**
	 * Sets PxC to the same rule updateButtons uses to enable it. Example: global weighted = 1 and
	 * partial weighted = 0 leaves PxC unchecked. It reads globalPriceList with no null test, so a
	 * global list must already be set.
	 */
	private void updateWeightedPricing() {
		weightedPricingCheck.setSelected(globalPriceList.weighted == 1 && (partialPriceList == null || partialPriceList.weighted == 1));
	}

	private void globalPriceListActionPerformed(ActionEvent event) {
		PriceListDialog chooser = new PriceListDialog(this, true, facturacion.ent.PriceList.GLOBAL, false);
		if (chooser.getResult() == null) {
			return;
		}
		globalPriceList = (facturacion.ent.PriceList) chooser.getResult();
		globalListField.setText(globalPriceList.name);
		updateWeightedPricing();
		updateButtons();
	}

	/**
	 * Adds a service line: quantity, then the service, then a price (the client's last price when
	 * U.P. is checked, otherwise the price lists), then the line editor. Services are priced
	 * without quantity weighting (false is passed), unlike products.
	 */
	private void addServiceActionPerformed(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null) {
			return;
		}
		facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
		line.lineNumber = salesNote.lines.size() + 1;
		line.quantity = quantity;
		ServiceSearchDialog chooser = new ServiceSearchDialog(this, true);
		if (chooser.getResult() == null) {
			return;
		}
		facturacion.ent.Product2 product = chooser.getResult();
		line.description = product.description;
		line.productId = product.id;
		line.lineType = product.lineType;
		line.code = product.code;
		if (lastPriceCheck.isSelected()) {
			reutil.Informe lastPrice;
			try {
				lastPrice = facturacion.app.AppContext.DataAccess.getLastPrice(facturacion.app.AppContext.Session, client.id, product.id, salesNote.vatIncluded);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			// The last-price report has the price in column 0 and the discount in column 1. A
			// String in column 1 means there is no discount to copy.
			if (lastPrice.size() != 0) {
				line.unitPrice = (BigDecimal) lastPrice.get(0, 0);
				if (!(lastPrice.get(0, 1) instanceof String)) {
					line.discountPercent = (BigDecimal) lastPrice.get(0, 1);
				}
			}
		}
		// Falls back to the price lists when no last price was found, or when the last price was
		// zero. A partial list id of -1 means there is none.
		if (line.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
			int partialListId = -1;
			if (partialPriceList != null) {
				partialListId = partialPriceList.id;
			}
			facturacion.ent.Price price;
			try {
				price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session, facturacion.ent.DocumentTypes.currentBranch.id, salesNote.clientId, product.id, globalPriceList.id, partialListId, salesNote.vatIncluded, line.quantity,
						false);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			line.applyPrice(price);
		}
		line.taxType = new facturacion.ent.Impuesto(product.taxData);
		DocumentLineDialog lineDialog = new DocumentLineDialog(this, true, line, salesNote, detailMode);
		if (lineDialog.getResult() == null) {
			return;
		}
		facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
		salesNote.addLine(edited);
		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateButtons();
	}

	/**
	 * A surcharge may expand into several lines through createAdjustmentLines, and all of them are
	 * appended. When it yields a single line with a zero rate and a total of at most 1, that line
	 * has no amount yet, so its editor opens at once and a cancel removes it again.
	 */
	private void surchargeActionPerformed(ActionEvent event) {
		SurchargeDialog chooser = new SurchargeDialog(this, true);
		if (chooser.getResult() == null) {
			return;
		}
		facturacion.ent.Product2 product = (facturacion.ent.Product2) chooser.getResult();
		facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
		line.quantity = new BigDecimal("1");
		line.lineNumber = salesNote.getLines().size() + 1;
		line.description = product.description;
		line.productId = product.id;
		line.lineType = product.lineType;
		line.adjustmentKind = product.adjustmentKind;
		line.rate = product.rate;
		line.taxType = new facturacion.ent.Impuesto(product.taxData);
		Vector lines = salesNote.createAdjustmentLines(line, product);
		for (facturacion.ent.DocumentLine adjustment : (Vector<facturacion.ent.DocumentLine>) lines) {
			salesNote.addLine(adjustment);
		}
		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateButtons();
		if (lines.size() == 1 && ((facturacion.ent.DocumentLine) lines.get(0)).rate.compareTo(BigDecimal.ZERO) == 0
				&& ((facturacion.ent.DocumentLine) lines.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
			// Selects the last table row, which is taken to be the line just added.
			detailTable.setRowSelectionInterval(detailTable.getModel().getRowCount() - 1, detailTable.getModel().getRowCount() - 1);
			editSelectedLine(true);
		}
	}

	private void discountActionPerformed(ActionEvent event) {
		// With no product given, the user picks the discount from SelectDiscountDialog with both
		// filters off.
		addAdjustment(null, false, false);
	}

	/**
	 * A null seller falls back to user id 1, shown as "(oficina)".
	 */
	private void setSeller(facturacion.ent.Seller seller) {
		if (seller != null) {
			salesNote.sellerId = seller.user.id;
			sellerField.setText(seller.user.name);
		} else {
			salesNote.sellerId = 1;
			sellerField.setText("(oficina)");
		}
	}

	/**
	 * Adds a discount line built from a given or user-chosen product. The percent and amount flags
	 * only filter the chooser. The single resulting line is opened for editing, and dropped if the
	 * edit is cancelled, when the product is marked editable or when the line has a zero rate and
	 * a total of at most 1.
	 */
	private void addAdjustment(facturacion.ent.Product2 product, boolean percent, boolean amount) {
		if (product == null) {
			SelectDiscountDialog chooser = new SelectDiscountDialog(this, true, percent, amount);
			if (chooser.getSelection() == null) {
				return;
			}
			product = (facturacion.ent.Product2) chooser.getSelection();
		}
		facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
		line.quantity = new BigDecimal("1");
		line.description = product.description;
		line.productId = product.id;
		line.lineType = product.lineType;
		line.adjustmentKind = product.adjustmentKind;
		line.rate = product.rate;
		line.taxType = new facturacion.ent.Impuesto(product.taxData);
		Vector lines = salesNote.createAdjustmentLines(line, product);
		for (facturacion.ent.DocumentLine adjustment : (Vector<facturacion.ent.DocumentLine>) lines) {
			salesNote.addLine(adjustment);
		}
		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateButtons();
		if (lines.size() == 1 && (product.editable == 1 || ((facturacion.ent.DocumentLine) lines.get(0)).rate.compareTo(BigDecimal.ZERO) == 0
				&& ((facturacion.ent.DocumentLine) lines.get(0)).total.compareTo(BigDecimal.ONE) <= 0)) {
			detailTable.setRowSelectionInterval(detailTable.getModel().getRowCount() - 1, detailTable.getModel().getRowCount() - 1);
			editSelectedLine(true);
		}
	}

	/**
	 * Adds a product line: quantity, product search, copy of the product data, price (last price
	 * first when U.P. is checked, otherwise the price lists with the PxC setting), then the
	 * product line editor in mode 3 (editSelectedLine uses 4).
	 */
	private void addProductActionPerformed(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null) {
			return;
		}
		facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
		line.lineNumber = salesNote.lines.size() + 1;
		line.quantity = quantity;
		ProductSearchDialog search = new ProductSearchDialog(this, true, true, false);
		if (search.getSelectedProduct() == null) {
			return;
		}
		facturacion.ent.Product2 product = search.getSelectedProduct();
		line.description = product.description;
		line.productId = product.id;
		line.cost = product.cost;
		line.code = product.code;
		line.unit = product.unit.name;
		line.cost = product.cost;
		line.taxType = line.taxes = new facturacion.ent.Impuesto(product.taxData); // taxes: its exemption as the line editor shows and sets it
		line.extraInfo = product.extraInfo;
		if (lastPriceCheck.isSelected()) {
			reutil.Informe lastPrice;
			try {
				lastPrice = facturacion.app.AppContext.DataAccess.getLastPrice(facturacion.app.AppContext.Session, client.id, product.id, salesNote.vatIncluded);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			if (lastPrice.size() != 0) {
				line.unitPrice = (BigDecimal) lastPrice.get(0, 0);
				if (!(lastPrice.get(0, 1) instanceof String)) {
					line.discountPercent = (BigDecimal) lastPrice.get(0, 1);
				}
			}
		}
		if (line.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
			int partialListId = -1;
			if (partialPriceList != null) {
				partialListId = partialPriceList.id;
			}
			facturacion.ent.Price price;
			try {
				price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session, facturacion.ent.DocumentTypes.currentBranch.id, salesNote.clientId, product.id, globalPriceList.id, partialListId, salesNote.vatIncluded, line.quantity,
						weightedPricingCheck.isSelected());
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			line.applyPrice(price);
		}
		ProductLineDialog lineDialog = new ProductLineDialog(this, true, line, salesNote, detailMode, 3);
		if (lineDialog.getResult() == null) {
			return;
		}
		facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
		salesNote.addLine(edited);
		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateButtons();
	}

	/**
	 * Switches billing back to the client's own address.
	 */
	private void headOfficeActionPerformed(ActionEvent event) {
		billingBranch = null;
		showBillingAddress();
	}

	/**
	 * Fills the billing fields from the head office when billingBranch is null, otherwise from the
	 * branch. For the head office the default-billing box is ticked unless some branch carries the
	 * facturacionAqui flag; for example, a client with branch flags [0, 1] leaves it unticked. If
	 * the commune lookup fails, the address field is already updated but the other fields keep
	 * their old values.
	 */
	private void showBillingAddress() {
		if (billingBranch == null) {
			addressField.setText(client.address);
			String commune;
			try {
				commune = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, client.communeId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			communeField.setText(commune);
			phoneField1.setText(client.phone1);
			phoneField2.setText(client.phone2);
			headOfficeArrowLabel.setVisible(true);
			branchArrowLabel.setVisible(false);
			defaultBillingCheck.setSelected(true);
			for (int i = 0; i < client.branches.size(); i++) {
				if (((reutil.Sucursal) client.branches.get(i)).facturacionAqui == 1) {
					defaultBillingCheck.setSelected(false);
					return;
				}
			}
			return;
		}
		addressField.setText(billingBranch.direccion);
		String commune;
		try {
			commune = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, billingBranch.idComuna);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		communeField.setText(commune);
		phoneField1.setText(billingBranch.fono1);
		phoneField2.setText(billingBranch.fono2);
		headOfficeArrowLabel.setVisible(false);
		branchArrowLabel.setVisible(true);
		defaultBillingCheck.setSelected(billingBranch.facturacionAqui == 1);
	}

	/**
	 * Fetches current costs for the note's product lines and recomputes the totals and margin. The
	 * i-th returned cost is assigned to the i-th line from getLinesWithProduct, so both calls must
	 * list lines in the same order and number.
	 */
	private void reloadCosts() {
		Vector productIds = salesNote.collectProductIds(0, false);
		Vector costs;
		try {
			costs = facturacion.app.AppContext.CatalogService.getCosts(facturacion.app.AppContext.Session, productIds);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		Vector productLines = salesNote.getLinesWithProduct(0, false);
		for (int i = 0; i < productLines.size(); i++) {
			((facturacion.ent.DocumentLine) productLines.get(i)).cost = (BigDecimal) costs.get(i);
		}
		salesNote.recalculate();
		showNetCost();
	}

	/**
	 * Lets the user pick one of the client's branches for billing. Branches are read again from
	 * the server so the head-office default test sees current flags.
	 */
	private void branchAddressActionPerformed(ActionEvent event) {
		SeleccionClienteDialog chooser = new SeleccionClienteDialog(this, true, client.id);
		if (chooser.obtenerSucursal() == null) {
			return;
		}
		billingBranch = chooser.obtenerSucursal();
		try {
			client.branches = facturacion.app.AppContext.DataAccess.getClientBranches(facturacion.app.AppContext.Session, client.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		showBillingAddress();
	}

	private void searchClientActionPerformed(ActionEvent event) {
		ClientSelectDialog search = new ClientSelectDialog(this, true);
		// An id of -1 means the search was closed without a choice.
		if (search.getSelectedId() == -1) {
			return;
		}
		selectClient(search.getSelectedId());
		nextButton.requestFocus();
	}

	private void newClientActionPerformed(ActionEvent event) {
		// Opens the client dialog for a new client (id -1). Only a client that loads successfully
		// moves focus on.
		ClientDialog clientDialog = new ClientDialog(this, true, -1, true);
		if (clientDialog.getResult() == null) {
			return;
		}
		if (!selectClient(((facturacion.ent.Client) clientDialog.getResult()).id)) {
			return;
		}
		nextButton.requestFocus();
	}

	/**
	 * After the client is viewed, it is loaded again with keepTerms true, so any edits show while
	 * the note's seller and payment terms stay as they are.
	 */
	private void viewClientActionPerformed(ActionEvent event) {
		new ClientDialog(this, true, client.id, false);
		loadClient(client.id, true);
		updateButtons();
	}

	/**
	 * Choosing a cost centre also counts as confirming it for the step 2 check.
	 */
	private void costCenterActionPerformed(ActionEvent event) {
		CostCenterDialog2 chooser = new CostCenterDialog2(this, true);
		if (chooser.getResult() == null) {
			return;
		}
		facturacion.ent.CostCenter costCenter = (facturacion.ent.CostCenter) chooser.getResult();
		costCenterField.setText(costCenter.name);
		salesNote.costCenterId = costCenter.id;
		costCenterConfirmCheck.setSelected(true);
		notesArea.requestFocus();
	}

	private void sellerActionPerformed(ActionEvent event) {
		SellerSelectionDialog chooser = new SellerSelectionDialog(this, true);
		if (chooser.getSelected() == null) {
			return;
		}
		facturacion.ent.Seller seller = (facturacion.ent.Seller) chooser.getSelected();
		salesNote.sellerId = seller.user.id;
		sellerField.setText(seller.user.name);
	}

	private void detailTableMouseClicked(MouseEvent event) {
		if (event.getClickCount() != 2) {
			return;
		}
		editSelectedLine(false);
	}

	/**
	 * Opens the editor that fits the selected line: type 0 uses the product editor in mode 4, type
	 * 4 the generic line editor, and any other type (discounts, surcharges) the discount editor.
	 * When removeIfCancelled is true, a cancelled edit deletes the line; callers set it for lines
	 * added a moment before.
	 */
	private void editSelectedLine(boolean removeIfCancelled) {
		int selectedRow = detailTable.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.lines.get(selectedRow);
		facturacion.ent.DocumentLine edited;
		if (line.lineType == 0) {
			ProductLineDialog lineDialog = new ProductLineDialog(this, true, line, salesNote, detailMode, 4);
			if (lineDialog.getResult() == null) {
				if (removeIfCancelled) {
					salesNote.removeLine(selectedRow);
					refreshTotals();
				}
				return;
			}
			edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
		} else if (line.lineType == 4) {
			DocumentLineDialog lineDialog = new DocumentLineDialog(this, true, line, salesNote, detailMode);
			if (lineDialog.getResult() == null) {
				if (removeIfCancelled) {
					salesNote.removeLine(selectedRow);
					refreshTotals();
				}
				return;
			}
			edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
		} else {
			DocumentDiscountDialog lineDialog = new DocumentDiscountDialog(this, true, line, detailMode);
			if (lineDialog.getResult() == null) {
				if (removeIfCancelled) {
					salesNote.removeLine(selectedRow);
					refreshTotals();
				}
				return;
			}
			edited = lineDialog.getResult();
		}
		salesNote.setLine(edited, selectedRow);
		refreshTotals();
		if (removeIfCancelled) {
			UtilI.scrollToEnd(detailsScroll);
		}
		updateButtons();
	}

	/**
	 * Going back does no validation; updateButtons enables it only from step 1 on and before
	 * saving.
	 */
	private void backActionPerformed(ActionEvent event) {
		wizardStep--;
		updateButtons();
	}

	/**
	 * A new client also brings its own seller and payment terms (keepTerms false).
	 */
	private boolean selectClient(int clientId) {
		return loadClient(clientId, false);
	}

	/**
	 * Loads the client account and, if every check passes, shows the client and copies its data
	 * into the note. An incomplete client must be completed in ClientDialog first. A client of
	 * another seller is refused while the previous client stays on screen. Seller and payment
	 * terms are replaced unless keepTerms is true. Returns false whenever the client was not
	 * taken.
	 */
	private boolean loadClient(int clientId, boolean keepTerms) {
		facturacion.ent.ClientAccount account;
		try {
			account = facturacion.app.AppContext.DataAccess.getClientAccount(facturacion.app.AppContext.Session, clientId, facturacion.ent.DocumentTypes.SALES_NOTE, salesNote.branchId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		// A missing account empties the client display.
		if (account == null) {
			clearClientFields();
			return false;
		}
		if (!account.client.isComplete()) {
			UtilI.showWarning(this,
					"El cliente indicado no tiene suficientes datos registrados.\nNO le puede faltar RUT, nombre, direcci\u00f3n y comuna.\nPor favor complete la informaci\u00f3n a continuaci\u00f3n.");
			ClientDialog clientDialog = new ClientDialog(this, true, account.client.id, false, true);
			if (clientDialog.getResult() == null) {
				return false;
			}
			account.client = (facturacion.ent.Client) clientDialog.getResult();
			if (!account.client.isComplete()) {
				UtilI.showMessage(this,
						"A este cliente no se le han registrado datos relevantes.\nDebe hacerse antes de emitir este documento.");
				clearClientFields();
				return false;
			}
		}
		if (assignedSeller != null && assignedSeller.user.id != account.client.sellerId) {
			UtilI.showMessage(this, "El Cliente se encuentra asignado a otro Vendedor");
			return false;
		}
		client = salesNote.customer = account.client; // the printers read the note's customer
		clientAccount = account;
		rutField.setText(client.rut);
		nameField.setText(client.name);
		shortNameField.setText(client.shortName);
		clientNotesArea.setText(Util.toDisplayText(client.notes));
		contactField.setText(client.contact);
		salesNote.clientId = client.id;
		billingBranch = null;
		// The first branch flagged facturacionAqui becomes the billing address; otherwise billing
		// uses the head office.
		for (int i = 0; i < client.branches.size(); i++) {
			reutil.Sucursal branch = (reutil.Sucursal) client.branches.get(i);
			if (branch.facturacionAqui == 1) {
				billingBranch = branch;
				break;
			}
		}
		showBillingAddress();
		// Recomputes the ship-to text from the new billing fields.
		updateShipTo();
		facturacion.ent.Seller seller;
		if (assignedSeller != null) {
			seller = assignedSeller;
		} else {
			try {
				seller = account.seller;
			} catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
		}
		globalPriceList = account.globalPriceList;
		partialPriceList = account.partialPriceList;
		// The account is expected to supply a global list; the partial list may be absent.
		globalListField.setText(globalPriceList.name);
		partialListField.setText("");
		if (partialPriceList != null) {
			partialListField.setText(partialPriceList.name);
		}
		if (!keepTerms) {
			setSeller(seller);
			facturacion.ent.PaymentTerms terms = account.paymentTerms;
			facturacion.ent.PaymentDetail detail = account.paymentDetail;
			salesNote.setPaymentTerms(terms, detail);
			paymentTermsField.setText(terms.text);
			setPaymentDays(terms.days);
		}
		updateButtons();
		showCreditBalance();
		// A client on credit alert gets a non-modal warning window as soon as it is chosen.
		if (account.creditStatus == facturacion.ent.DocumentTypes.CREDIT_ALERT) {
			creditAlert = new CreditSituationDialog(this, false, salesNote.documentType, client.id);
		}
		// Any approved amount belonged to the previous client, so the credit check starts again
		// from 0.
		authorizedAmount = 0L;
		updateWeightedPricing();
		return true;
	}

	/**
	 * Shows the credit balance in red when the note's total is above it. Example: total 150,000
	 * against a balance of 100,000 is red. The total is compared after longValue, which drops any
	 * decimals.
	 */
	private void showCreditBalance() {
		creditBalanceField.setText(Util.getCifraConPuntos(clientAccount.creditBalance));
		if (salesNote.totals.total.longValue() > clientAccount.creditBalance) {
			creditBalanceField.setForeground(Color.RED);
		} else {
			creditBalanceField.setForeground(Color.BLACK);
		}
	}

	/**
	 * Rebuilds the detail table from the note's lines. Item lines are numbered 1.-, 2.- and so on.
	 * Discount and surcharge rows show a label instead of a number and do not use one up, so lines
	 * [item, discount, item] show "1.-", "Descuento (neto)", "2.-". If a catalog lookup fails, the
	 * method returns with the table unchanged.
	 */
	private void fillDetailTable() {
		Vector lines = salesNote.getLines();
		reutil.Informe data = new reutil.Informe();
		int i = 0;
		int itemNumber = 1;
		while (i < lines.size()) {
			facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) lines.get(i);
			Object[] row = new Object[9];
			if (facturacion.ent.Product2.isItem(line.lineType)) {
				row[0] = itemNumber + ".-";
				row[1] = line.quantity;
				row[6] = Util.formatPrice(line.unitPrice, salesNote.currency, reutil.Informe.N_DEC_MIN_VISTOS_PREC);
				row[8] = Util.getSValorTotalPantalla(line.total, salesNote.currency);
			} else {
				row[1] = "";
				row[6] = "";
				// Discounts show a negative total and, when they have a rate, a negative
				// percentage. Surcharges show both as positive.
				if (line.lineType == 2) {
					row[0] = "Descuento (neto)";
					if (line.taxType.exempt == 1) {
						row[0] = "Descuento (exento)";
					}
					row[8] = "-" + Util.getSValorTotalPantalla(line.total, salesNote.currency);
					if (line.rate.compareTo(BigDecimal.ZERO) != 0) {
						row[6] = "-" + Util.getCifraConPuntos(line.rate, 0) + "%";
					}
				} else if (line.lineType == 1) {
					row[0] = "Recargo (neto)";
					if (line.taxType.exempt == 1) {
						row[0] = "Recargo (exento)";
					}
					row[8] = Util.getSValorTotalPantalla(line.total, salesNote.currency);
					if (line.rate.compareTo(new BigDecimal("0")) != 0) {
						row[6] = Util.getCifraConPuntos(line.rate, 0) + "%";
					}
				}
				itemNumber--;
			}
			row[2] = line.code;
			row[3] = line.barcode;
			row[4] = line.clientCode;
			row[5] = line.description;
			// Lines linked to a product show the catalog code. A (*) prefix is added to any
			// non-empty barcode and to a description that differs from the catalog's. This costs
			// two remote calls per linked line on every redraw.
			if (line.productId != 0) {
				String empty = "";
				String code;
				String description;
				try {
					code = facturacion.app.AppContext.CatalogService.getProductCode(facturacion.app.AppContext.Session, line.productId);
					description = facturacion.app.AppContext.CatalogService.getProductDescription(facturacion.app.AppContext.Session, line.productId);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				row[2] = code;
				if (!empty.equals(line.barcode)) {
					row[3] = "(*)" + line.barcode;
				}
				if (!description.equals(line.description)) {
					row[5] = "(*)" + line.description;
				}
			}
			row[7] = "";
			// A percentage discount on the line takes precedence over an amount discount when both
			// are set.
			if (line.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
				row[7] = "-" + Util.getCifraConPuntos(line.discountPercent, 0) + "%";
			} else if (line.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
				row[7] = "-" + Util.formatPrice(line.discountAmount, salesNote.currency, reutil.Informe.N_DEC_MIN_VISTOS_PREC);
			}
			data.agregarFila(Util.toVector(row));
			i++;
			itemNumber++;
		}
		data.setTitulosColumnas(new String[]{" ", "Cantidad", "C\u00f3digo", "C\u00f3d.barra", "C\u00f3d.cliente", "\u00cdtem",
				"Precio Unit.", "desc", "Total"});
		data.setTipoCol(1, reutil.Informe.COL_CANT);
		data.setTipoCol(6, reutil.Informe.COL_PREC);
		data.formatearCifras(new int[]{1, 6, 7, 8});
		// The client-code and barcode columns are always dropped. The code column is dropped
		// unless showCodeColumn is 1, and each width array matches the columns left (7 or 6).
		data.eliminarColumna("C\u00f3d.cliente", true);
		data.eliminarColumna("C\u00f3d.barra", true);
		if (settings.showCodeColumn == 1) {
			int[] widths = {5, 11, 13, 41, 11, 8, 11};
			UtilI.fillTable(detailTable, widths, data);
		} else {
			data.eliminarColumna("C\u00f3digo", true);
			int[] widths = {5, 11, 54, 11, 8, 11};
			UtilI.fillTable(detailTable, widths, data);
		}
	}

	/**
	 * Resets the form from the note header: clears every field, then sets the date, the VAT check
	 * (whose item event recomputes the note if the state changes), the footer text from the
	 * preview format, and immediate delivery off.
	 */
	private void showDocumentHeader() {
		UtilI.clearFields(this, true);
		if (salesNote.date != null) {
			issueDateField.setText("" + salesNote.date);
		}
		vatIncludedCheck.setSelected(salesNote.vatIncluded == 1);
		notesArea.setText(Util.toDisplayText(pagePreview.formato.footerText));
		immediateDeliveryCheck.setSelected(false);
		refreshTotals();
	}

	/**
	 * The shared redraw after any change to lines or amounts: totals fields, currency, net cost
	 * and margin, detail table, then the credit colour against the new total.
	 */
	private void refreshTotals() {
		globalDiscountField.setText(Util.getSValorTotalPantalla(salesNote.totals.discount, salesNote.currency));
		globalSurchargeField.setText(Util.getSValorTotalPantalla(salesNote.totals.surcharge, salesNote.currency));
		exemptField.setText(Util.getSValorTotalPantalla(salesNote.totals.exempt, salesNote.currency));
		netField.setText(Util.getSValorTotalPantalla(salesNote.totals.net, salesNote.currency));
		vatField.setText(Util.getSValorTotalPantalla(salesNote.totals.vat, salesNote.currency));
		taxField.setText(Util.getSValorTotalPantalla(salesNote.totals.otherTaxes, salesNote.currency));
		totalField.setText(Util.getSValorTotalPantalla(salesNote.totals.total, salesNote.currency));
		currencyField.setText(Util.getSMoneda(salesNote.currency));
		showNetCost();
		fillDetailTable();
		showCreditBalance();
	}

	/**
	 * Computes cost and margin through the note's invoice form. If any free item is present, the
	 * cost is unknown, so "hay I.L." is shown and the margin is blank. The cost is shown with 0
	 * decimals and the margin with 1.
	 */
	private void showNetCost() {
		facturacion.ent.Invoice costDocument = salesNote.toInvoice();
		if (costDocument.hasFreeItems()) {
			netCostField.setText("hay I.L.");
			marginLabel.setText("");
			return;
		}
		BigDecimal netCost = costDocument.getNetCost();
		BigDecimal margin = facturacion.ent.PriceList.marginPercent(costDocument.getNetAmount(), netCost, settings.marginMode);
		BigDecimal roundedCost = Util.round(netCost, 0);
		BigDecimal roundedMargin = Util.round(margin, 1);
		netCostField.setText(Util.getCifraConPuntos(roundedCost));
		marginLabel.setText("m: " + Util.getCifraConPuntos(roundedMargin) + "%");
	}

	/**
	 * Key code 127 is KeyEvent.VK_DELETE. The selected line is removed without confirmation.
	 */
	private void detailTableKeyPressed(KeyEvent event) {
		if (event.getKeyCode() != 127) {
			return;
		}
		int selectedRow = detailTable.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}
		salesNote.removeLine(selectedRow);
		refreshTotals();
		updateButtons();
	}

	/**
	 * The chosen terms go to both the note and clientAccount, so the creditExempt test in step 1
	 * uses them, and choosing counts as confirming the payment terms.
	 */
	private void paymentTermsActionPerformed(ActionEvent event) {
		PaymentTermSearchDialog chooser = new PaymentTermSearchDialog(this, true);
		if (chooser.getResult() == null) {
			return;
		}
		facturacion.ent.PaymentTerms terms = (facturacion.ent.PaymentTerms) chooser.getResult();
		facturacion.ent.PaymentDetail detail;
		try {
			detail = facturacion.app.AppContext.CatalogService.getPaymentDetail(facturacion.app.AppContext.Session, terms.detailId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		salesNote.setPaymentTerms(terms, detail);
		clientAccount.paymentTerms = terms;
		clientAccount.paymentDetail = detail;
		paymentTermsField.setText(terms.text);
		paymentConfirmCheck.setSelected(true);
	}

	/**
	 * The note's payment days are stored as given, and focus moves to the add-product button.
	 */
	private void setPaymentDays(int days) {
		salesNote.paymentDays = days;
		addProductButton.requestFocus();
	}

	/**
	 * Without permission 810 only today's date is accepted. Setting the payment days to their
	 * current value again just moves focus.
	 */
	private void issueDateActionPerformed(ActionEvent event) {
		reutil.VObtFecha dateDialog = new reutil.VObtFecha(this, true, salesNote.date);
		if (dateDialog.get() == null) {
			return;
		}
		if (!reutil.Permiso.ok(810) && !reutil.UtilFechas.esHoy(dateDialog.get())) {
			UtilI.showWarning(this, "No tiene permiso para crear notas de venta de otros d\u00edas.");
			return;
		}
		salesNote.date = dateDialog.get();
		issueDateField.setText("" + salesNote.date);
		setPaymentDays(salesNote.paymentDays);
	}

	private void nextActionPerformed(ActionEvent event) {
		advanceStep();
	}

	/**
	 * Uses a note with no real client: client id 1, the default price list and the default payment
	 * terms from the settings. The seller is filled in later by step 0 because sellerId is still
	 * 0.
	 */
	private void useAnonymousClient() {
		clearClientFields();
		globalPriceList = settings.defaultPriceList;
		globalListField.setText(globalPriceList.name);
		partialPriceList = null;
		partialListField.setText("");
		salesNote.clientId = 1;
		salesNote.setPaymentTerms(settings.defaultPaymentTerms, settings.defaultPaymentDetail);
		updateButtons();
	}

	private void advanceStep() {
		nextStep(false, false);
	}

	/**
	 * Checks the current step and moves to the next one, or returns early leaving the step
	 * unchanged. Step 0 settles client, seller and addresses. Step 1 checks lines, confirmations,
	 * stock, prices and credit. Step 2 copies the extra fields into the note and loads the
	 * preview. Step 3 finishes and resets. skipPriceCheck and skipCreditCheck let a call skip
	 * checks that were already handled.
	 */
	public void nextStep(boolean skipPriceCheck, boolean skipCreditCheck) {
		// Commits pending text edits so the fields read below are up to date.
		UtilI.commitEdits(this);
		if (wizardStep == 0) {
			if (nameField.getText().length() == 0) {
				// A note without a client is allowed only when allowNoClient is set.
				if (settings.allowNoClient == 0) {
					UtilI.showMessage(this, "Debe indicar el Cliente.");
					return;
				}
				useAnonymousClient();
			}
			// With no seller yet, the office (user id 1) is used. When sellers log in and the
			// option "vendedorEsQuienRegistra" is 1, the logged-in user's own seller is used
			// instead, if there is one.
			if (salesNote.sellerId == 0) {
				facturacion.ent.Seller office = new facturacion.ent.Seller();
				office.user.id = 1;
				office.user.login = "(oficina)";
				office.user.name = "(oficina)";
				office.shortName = "(ofic)";
				if (facturacion.app.AppContext.sellerLogin) {
					try {
						if (facturacion.app.AppContext.CatalogService.getIntOption(facturacion.app.AppContext.Session, "vendedorEsQuienRegistra") == 1) {
							facturacion.ent.Seller userSeller = facturacion.app.AppContext.CatalogService.getSellerOfUser(facturacion.app.AppContext.Session, facturacion.app.AppContext.Session.idEmpleado);
							if (userSeller != null) {
								office = userSeller;
							}
						}
					} catch (Exception e) {
						UtilI.showError(this, e);
						return;
					}
				}
				setSeller(office);
			}
			// Only the displayed placeholder; costCenterId stays 0.
			if (salesNote.costCenterId == 0) {
				costCenterField.setText("* no clasificado *");
			}
			// The head office also needs its main address id from the server; a branch address is
			// fully filled in by fillAddress.
			try {
				InvoiceHelper.fillAddress(salesNote.billingAddress, client, billingBranch);
				if (billingBranch == null) {
					salesNote.billingAddress.addressId = facturacion.app.AppContext.DataAccess.getMainAddressId(facturacion.app.AppContext.Session, client.id);
				}
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			// With ship-to ticked, the shipping address starts as a copy of the billing address.
			if (shipToCheck.isSelected()) {
				salesNote.shippingAddress.copyFrom(salesNote.billingAddress);
			}
		} else if (wizardStep == 1) {
			// Step 1 checks run in this order, and each failure keeps the user on the lines tab.
			if (salesNote.getLines().size() == 0) {
				UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
				return;
			}
			if (salesNote.hasNegativeTotal()) {
				UtilI.showMessage(this, "Hay un total negativo, eso no es admisible.");
				return;
			}
			if (paymentConfirmCheck.isVisible() && !paymentConfirmCheck.isSelected()) {
				UtilI.showWarning(this, "Confirme la CONDICI\u00d3N DE PAGO");
				return;
			}
			if (currencyConfirmCheck.isVisible() && !currencyConfirmCheck.isSelected()) {
				UtilI.showWarning(this, "Indique o confirme la MONEDA en que est\u00e1n los valores.");
				return;
			}
			// The stock check runs only when enabled and neither skip flag is set. The user can go
			// on despite missing stock only by accepting the table dialog.
			if (settings.checkStock == 1 && !skipPriceCheck && !skipCreditCheck) {
				reutil.Informe missingStock;
				try {
					missingStock = facturacion.app.AppContext.DataAccess.checkStock(facturacion.app.AppContext.Session, salesNote.getItemLines());
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				if (missingStock.size() > 0 && new reutil.TableConfirmDialog(this, true, "Falta Stock", "Detalle de stock faltante:",
						"Desea proseguir de todas formas?", missingStock, new int[]{12, 36, 13, 13, 13, 13}).getOption() != reutil.TableConfirmDialog.ACCEPT) {
					return;
				}
			}
			// Only peso notes get the price check. A seller tied to the user sends the cash
			// discount limit, or the credit limit when the payment type is not CASH; otherwise
			// null is sent.
			if (!skipPriceCheck && salesNote.currency == Util.MONEDA_PESOS) {
				Vector checkLines = new Vector<>();
				for (int i = 0; i < salesNote.getLines().size(); i++) {
					checkLines.add(new facturacion.ent.PriceCheckLine((facturacion.ent.DocumentLine) salesNote.getLines().get(i)));
				}
				BigDecimal discountLimit = null;
				if (assignedSeller != null) {
					discountLimit = assignedSeller.cashDiscountLimit;
					if (salesNote.paymentType != facturacion.ent.PaymentTerms.CASH) {
						discountLimit = assignedSeller.creditDiscountLimit;
					}
				}
				facturacion.ent.Cobranza priceCheck;
				try {
					priceCheck = facturacion.app.AppContext.DataAccess.checkPrices(facturacion.app.AppContext.Session, salesNote.documentType, salesNote.branchId, checkLines, salesNote.clientId, salesNote.vatIncluded, salesNote.totals.subtotal, discountLimit);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				// When the server asks for approval, the step is not advanced here. The branch is
				// reset to the current one, the form is covered by its own snapshot, and the
				// approval runs in a ProcessingDialogWorker that receives skipCreditCheck.
				if (priceCheck.requiereAutorizacion()) {
					salesNote.branchId = facturacion.ent.DocumentTypes.currentBranch.id;
					showOverlay();
					new ProcessingDialogWorker(this, this, priceCheck, skipCreditCheck).execute();
					return;
				}
			}
			// The credit worker runs only for peso notes from a real client whose total is above
			// both the credit balance and the approved amount, under terms that are not
			// credit-exempt. Example: balance 100,000, approved 0, total 120,000 starts the
			// worker; with 150,000 approved it does not.
			if (!skipCreditCheck && salesNote.currency == Util.MONEDA_PESOS && salesNote.clientId != 1 && salesNote.totals.total.compareTo(new BigDecimal(clientAccount.creditBalance)) > 0
					&& salesNote.totals.total.compareTo(new BigDecimal(authorizedAmount)) > 0 && clientAccount.paymentTerms.creditExempt == 0) {
				showOverlay();
				new PaymentDialogWorker(this, this, salesNote, skipPriceCheck).execute();
				return;
			}
			// These warnings are non-modal and do not stop the step from advancing. Example: total
			// 120,000 with a balance of 100,000 asks for at least $20.000 up front; a balance of 0
			// or less asks for the full amount.
			if (salesNote.clientId != 1 && salesNote.totals.total.compareTo(new BigDecimal(clientAccount.creditBalance)) > 0) {
				if (clientAccount.creditStatus == facturacion.ent.DocumentTypes.CREDIT_HOLD && (creditAlert == null || !creditAlert.isVisible())) {
					creditAlert = new CreditSituationDialog(this, false, salesNote.documentType, client.id);
				} else if (clientAccount.creditBalance > 0L) {
					UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
							new StringBuilder().append("El cliente ").append(client.name).append("\n")
							.append("no tiene suficiente saldo de cr\u00e9dito.\n\n")
							.append("El monto de la venta es $ ").append(Util.getCifraConPuntos(salesNote.totals.total)).append("\n\n")
							.append("Deber\u00e1 abonar al menos   $ ")
							.append(Util.getCifraConPuntos(salesNote.totals.total.subtract(new BigDecimal(clientAccount.creditBalance)))).toString(), 400, 190);
				} else {
					UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
							new StringBuilder().append("El cliente ").append(client.name).append("\n")
							.append("no tiene saldo de cr\u00e9dito.\n\n")
							.append("Deber\u00e1 cancelar la venta en su totalidad").toString(), 400, 190);
				}
			}
			salesNote.notes = Util.formatear(notesArea.getText());
		} else {
			// Step 3, where Next reads TERMINAR after saving, finishes by starting a new note at
			// step 0. It asks first if the note was neither printed nor emailed.
			if (wizardStep != 2) {
				if (!printed && !emailed && !UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea a\u00fan as\u00ed terminar?")) {
					return;
				}
				resetDocument();
				return;
			}
			// Step 2 copies the free-text fields into the note, since they are not bound to it
			// while being typed.
			salesNote.contact = contactField.getText();
			salesNote.deliveryTerms = deliveryTermsField.getText();
			salesNote.paymentTermsText = paymentTermsField.getText();
			salesNote.quoteNumbers = quoteField.getText();
			salesNote.shipTo = shipToField.getText();
			salesNote.partsShipping = partsShipField.getText();
			if (!immediateDeliveryCheck.isSelected()) {
				salesNote.clearImmediateDelivery();
			}
			salesNote.deliveryPlace = deliveryPlaceField.getText();
			salesNote.purchaseOrder = purchaseOrderField.getText();
			salesNote.plate = plateField.getText();
			salesNote.claimNumber = claimField.getText();
			// A purchase order requires its date, and in courier mode also its arrival date. With
			// no order number, both dates are cleared.
			if (purchaseOrderField.getText().length() != 0) {
				if (salesNote.purchaseOrderDate == null) {
					UtilI.showMessage(this, "Indique Fecha de Orden de Compra");
					return;
				}
				if (facturacion.app.AppContext.courierMode && arrivalDateField.getText().length() == 0) {
					UtilI.showMessage(this, "Indique Fecha Llegada de Orden de Compra");
					return;
				}
			} else {
				salesNote.purchaseOrderDate = null;
				salesNote.orderArrivalDate = null;
				purchaseDateField.setText("");
				arrivalDateField.setText("");
			}
			if (settings.requireCostCenter == 1 && salesNote.costCenterId == 0) {
				UtilI.showMessage(this, "Indique Centro de Costo");
				return;
			}
			if (settings.confirmCostCenter == 1 && !costCenterConfirmCheck.isSelected()) {
				UtilI.showMessage(this, "Favor indique o confirme Centro de Costo");
				return;
			}
			if (settings.requireDeliveryDate == 1 && salesNote.deliveryDate == null && salesNote.immediateDelivery != 1) {
				UtilI.showMessage(this, "Indique Fecha de ENTREGA");
				return;
			}
			// Loads the preview with the finished note and client before moving to the print tab.
			pagePreview.loadInvoiceDetails(salesNote, client, null);
			pageLabel.setText("P\u00e1gina " + (pagePreview.getCurrentPage() + 1) + " de " + pagePreview.getPageCount());
		}
		wizardStep++;
		updateButtons();
	}

	/**
	 * Captures the form as an image before hiding the tabs and footer, so the overlay shows the
	 * form as it was. The overlay takes the root panel's current size.
	 */
	private void showOverlay() {
		BufferedImage image = UtilI.captureImage((Component) rootPanel, (Rectangle) null);
		mainTabs.setVisible(false);
		modLabel.setVisible(false);
		footerPanel.setVisible(false);
		if (captureOverlay == null) {
			captureOverlay = new reutil.PanelLogo(rootPanel, image);
		}
		rootPanel.add(captureOverlay, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, rootPanel.getWidth(), rootPanel.getHeight()));
	}

	/**
	 * Package-visible. Setting the overlay to null makes the next showOverlay capture a fresh
	 * image.
	 */
	final void hideOverlay() {
		rootPanel.remove(captureOverlay);
		captureOverlay = null;
		mainTabs.setVisible(true);
		modLabel.setVisible(true);
		footerPanel.setVisible(true);
	}

	/**
	 * A note built from quotes is closed outright; any other note is only reset.
	 */
	private void cancelActionPerformed(ActionEvent event) {
		if (quotes.size() > 0) {
			setVisible(false);
			dispose();
			return;
		}
		resetDocument();
	}

	/**
	 * Prints with or without product locations as item notes. printed is set only when
	 * printInvoice reports success.
	 */
	private void printActionPerformed(ActionEvent event) {
		if (showLocationsCheck.isSelected()) {
			Vector productIds = salesNote.collectProductIds(0, false);
			Vector locations;
			try {
				locations = facturacion.app.AppContext.CatalogService.getLocations(facturacion.app.AppContext.Session, productIds);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			pagePreview.setItemNotes(locations);
		} else {
			pagePreview.setItemNotes(new Vector());
		}
		if (!pagePreview.printInvoice()) {
			return;
		}
		printed = true;
		nextButton.requestFocus();
	}

	private void emitFromMousePressed(MouseEvent event) {
		sourceMenu.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * Accepts several quote numbers separated by commas or spaces. "12,15 20" becomes "12 15 20"
	 * and then 12, 15 and 20. All numbers are validated before the note is reset, and if any quote
	 * fails to merge, the whole note is reset.
	 */
	private void fromQuoteActionPerformed(ActionEvent event) {
		String input = UtilI.askText(this, "N\u00famero de Cotizaci\u00f3n");
		if (input == null) {
			return;
		}
		String[] numbers = input.replace(",", " ").replace("  ", " ").split(" ");
		for (int i = 0; i < numbers.length; i++) {
			if (!reutil.Validador.esLong(numbers[i], 1L)) {
				UtilI.showWarning(this, "N\u00famero inv\u00e1lido: " + numbers[i]);
				return;
			}
		}
		resetDocument();
		for (int i = 0; i < numbers.length; i++) {
			long quoteNumber = Long.parseLong(numbers[i]);
			int clientId = -1;
			// Every quote after the first must belong to the first quote's client.
			if (quotes.size() > 0) {
				clientId = ((facturacion.ent.Quote) quotes.get(0)).clientId;
			}
			if (!addQuote(quoteNumber, clientId)) {
				resetDocument();
				updateButtons();
				return;
			}
		}
		updateButtons();
	}

	/**
	 * Starts a fresh note and merges a single quote into it.
	 */
	private boolean loadQuote(long number) {
		resetDocument();
		return addQuote(number, -1);
	}

	/**
	 * Merges one quote into the note after checking that it exists and is usable, and that the
	 * user may read it. It copies the header data from the quote (client, VAT mode, currency,
	 * terms, delivery and order data, seller) and appends its lines and adjustments. Returns false
	 * at the first problem, leaving whatever was merged so far in place.
	 */
	private boolean addQuote(long number, int clientId) {
		if (!reutil.Permiso.ok(750) && !reutil.Permiso.ok(754) && !reutil.Permiso.ok(760) && !reutil.Permiso.ok(764)) {
			UtilI.showMessage(this, "No tiene permiso para leer cotizaciones.");
			return false;
		}
		facturacion.ent.Quote quote;
		try {
			quote = facturacion.app.AppContext.DataAccess.getQuote(facturacion.app.AppContext.Session, number, facturacion.ent.DocumentTypes.QUOTE);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		if (quote == null) {
			UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " NO EXISTE");
			return false;
		}
		if (quote.voided == 1) {
			UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " EST\u00c1 ANULADA");
			return false;
		}
		// The quote is converted to the first quote's VAT mode before the client test, so every
		// line shares one pricing basis.
		if (clientId != -1) {
			if (((facturacion.ent.Quote) quotes.get(0)).vatIncluded == 0 && quote.vatIncluded == 1) {
				quote.removeVat();
			} else if (((facturacion.ent.Quote) quotes.get(0)).vatIncluded == 1 && quote.vatIncluded == 0) {
				quote.addVat();
			}
			if (clientId != quote.clientId) {
				UtilI.showMessage(this, "El Cliente NO ES EL MISMO en todas las cotizaciones indicadas.");
				return false;
			}
		}
		if (quote.status == facturacion.ent.Quote.REJECTED) {
			UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " est\u00e1 registrada como RECHAZADA");
			return false;
		}
		if (quote.status == facturacion.ent.Quote.INVOICED && !UtilI.confirm(this,
				"La cotizaci\u00f3n " + number
				+ " est\u00e1 registrada como ya FACTURADA. Desea a\u00fan as\u00ed continuar?")) {
			return false;
		}
		if (quote.status == facturacion.ent.Quote.NOT_BILLABLE) {
			UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " est\u00e1 registrada como NO FACTURABLE");
			return false;
		}
		if (facturacion.ent.DocumentLink.ofType(quote.links, facturacion.ent.DocumentTypes.SALES_NOTE).size() > 0) {
			UtilI.showMessage(this,
					"La cotizaci\u00f3n " + number + " YA TIENE nota de venta asociada (N\u00b0 "
					+ ((facturacion.ent.DocumentLink) facturacion.ent.DocumentLink.ofType(quote.links, facturacion.ent.DocumentTypes.SALES_NOTE).get(0)).number + ")");
			return false;
		}
		// Permission 750 or 754 allows any quote. Otherwise sellers must be logged in as the
		// quote's own seller.
		if (!reutil.Permiso.ok(750) && !reutil.Permiso.ok(754) && (!facturacion.app.AppContext.sellerLogin || facturacion.app.AppContext.Session.idEmpleado != quote.sellerId)) {
			UtilI.showMessage(this, "No tiene permiso para leer la cotizaci\u00f3n N\u00b0" + quote.number + ".");
			return false;
		}
		selectClient(quote.clientId);
		// An empty RUT means selectClient did not take the client.
		if (rutField.getText().length() == 0) {
			return false;
		}
		salesNote.vatIncluded = quote.vatIncluded;
		vatIncludedCheck.setSelected(salesNote.vatIncluded == 1);
		salesNote.currency = quote.currency;
		salesNote.setPaymentTerms(quote.getPaymentTerms(), quote.getPaymentDetail());
		paymentTermsField.setText(quote.paymentTermsText);
		contactField.setText(quote.contact.attention);
		// Several quote numbers are listed in order, for example "101, 102".
		quoteField.setText(quotes.size() == 0 ? "" + quote.number : quoteField.getText() + ", " + quote.number);
		partsShipField.setText(quote.partsShipping);
		plateField.setText(quote.plate);
		claimField.setText(quote.claimNumber);
		if (quote.liquidatorId != 0) {
			salesNote.liquidatorId = quote.liquidatorId;
			String liquidatorName;
			try {
				liquidatorName = facturacion.app.AppContext.DataAccess.getLiquidatorName(facturacion.app.AppContext.Session, salesNote.liquidatorId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
			liquidatorField.setText(liquidatorName);
		}
		// A quote with a parts-shipping address shows that address as the delivery place;
		// otherwise the quote's own delivery place text is used.
		if (quote.partsShippingId != 0) {
			salesNote.partsShippingId = quote.partsShippingId;
			String shippingText;
			try {
				shippingText = facturacion.app.AppContext.DataAccess.getShippingAddressText(facturacion.app.AppContext.Session, salesNote.partsShippingId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
			deliveryPlaceField.setText(shippingText);
		} else {
			salesNote.deliveryPlace = quote.deliveryPlace;
			deliveryPlaceField.setText(salesNote.deliveryPlace);
		}
		if (quote.costCenterId != 0) {
			salesNote.costCenterId = quote.costCenterId;
			String costCenterName;
			try {
				costCenterName = facturacion.app.AppContext.DataAccess.getCostCenterName(facturacion.app.AppContext.Session, salesNote.costCenterId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
			costCenterField.setText(costCenterName);
		}
		salesNote.deliveryTerms = quote.deliveryTerms;
		salesNote.deliveryDate = quote.deliveryDate;
		salesNote.immediateDelivery = quote.immediateDelivery;
		deliveryTermsField.setText(salesNote.deliveryTerms);
		if (salesNote.deliveryDate != null) {
			deliveryDateField.setText("" + salesNote.deliveryDate);
		}
		if (salesNote.immediateDelivery == 1) {
			immediateDeliveryCheck.setSelected(true);
		}
		salesNote.purchaseOrder = quote.purchaseOrder;
		salesNote.purchaseOrderDate = quote.purchaseOrderDate;
		purchaseOrderField.setText(salesNote.purchaseOrder);
		if (salesNote.purchaseOrderDate != null) {
			purchaseDateField.setText("" + salesNote.purchaseOrderDate);
		}
		// The quote's seller replaces the one selectClient just set.
		salesNote.sellerId = quote.sellerId;
		String sellerName;
		try {
			sellerName = facturacion.app.AppContext.DataAccess.getSellerName(facturacion.app.AppContext.Session, salesNote.sellerId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		sellerField.setText(sellerName);
		// A non-zero pending quantity replaces the quoted quantity: quoted 10 with 4 pending adds
		// 4.
		for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) quote.getLines()) {
			if (line.pendingQuantity.compareTo(BigDecimal.ZERO) != 0) {
				line.quantity = line.pendingQuantity;
			}
			salesNote.addLine(line);
		}
		for (Object adjustment : quote.getAdjustments()) salesNote.addLine((facturacion.ent.DocumentLine) adjustment); // its discounts and surcharges
		reloadCosts();
		refreshTotals();
		quotes.add(quote);
		salesNote.quoteIds.add(quote.getId());
		updateButtons();
		// Fetches catalog and client codes for the merged lines and redraws the table.
		refreshCodesActionPerformed((ActionEvent) null);
		return true;
	}

	/**
	 * Copies the client, VAT mode, terms and lines of a stored note into a fresh note that is
	 * saved as a new one. Pending quantities replace the original ones, as they do for quotes.
	 */
	private void fromNewSalesNoteActionPerformed(ActionEvent event) {
		String input = UtilI.askText(this, "N\u00famero de Nota de Venta");
		if (input == null) {
			return;
		}
		if (!reutil.Validador.esInt(input, 1)) {
			UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
			return;
		}
		int number = Integer.parseInt(input);
		facturacion.ent.NotaVenta note;
		try {
			note = facturacion.app.AppContext.DataAccess.getSalesNote(facturacion.app.AppContext.Session, number, facturacion.ent.DocumentTypes.SALES_NOTE);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (note == null) {
			UtilI.showMessage(this, "La nota de venta " + number + " NO EXISTE");
			return;
		}
		if (note.voided == 1) {
			UtilI.showMessage(this, "La nota de venta " + number + " EST\u00c1 ANULADA");
			return;
		}
		resetDocument();
		selectClient(note.clientId);
		if (rutField.getText().length() == 0) {
			return;
		}
		salesNote.vatIncluded = note.vatIncluded;
		vatIncludedCheck.setSelected(salesNote.vatIncluded == 1);
		salesNote.setPaymentTerms(note.getPaymentTerms(), note.getPaymentDetail());
		paymentTermsField.setText(note.paymentTermsText);
		for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) note.getLines()) {
			if (line.pendingQuantity.compareTo(BigDecimal.ZERO) != 0) {
				line.quantity = line.pendingQuantity;
			}
			salesNote.addLine(line);
		}
		refreshCodesActionPerformed((ActionEvent) null);
		reloadCosts();
		refreshTotals();
		updateButtons();
	}

	/**
	 * Also clears the delivery place shown for that address.
	 */
	private void clearPartsShipActionPerformed(ActionEvent event) {
		salesNote.partsShippingId = 0;
		partsShipField.setText("");
		deliveryPlaceField.setText("");
		updateButtons();
	}

	/**
	 * The delivery place is shown as "street, commune".
	 */
	private void partsShipActionPerformed(ActionEvent event) {
		AddressSelectDialog chooser = new AddressSelectDialog(this, true, salesNote.clientId);
		if (chooser.getSelectedAddress() == null) {
			return;
		}
		facturacion.ent.ShippingAddress address = facturacion.ent.ShippingAddress.of(chooser.getSelectedAddress());
		salesNote.partsShippingId = address.id;
		partsShipField.setText(address.name);
		String commune;
		try {
			commune = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, address.communeId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		deliveryPlaceField.setText(address.street + ", " + commune);
		updateButtons();
	}

	/**
	 * The liquidator is chosen among the client's contacts.
	 */
	private void liquidatorActionPerformed(ActionEvent event) {
		ClientContactSelectDialog chooser = new ClientContactSelectDialog(this, true, salesNote.clientId);
		if (chooser.getResult() == null) {
			return;
		}
		facturacion.ent.Contact person = (facturacion.ent.Contact) chooser.getResult();
		salesNote.liquidatorId = person.id;
		liquidatorField.setText(person.name);
		updateButtons();
	}

	private void clearLiquidatorActionPerformed(ActionEvent event) {
		salesNote.liquidatorId = 0;
		liquidatorField.setText("");
		updateButtons();
	}

	/**
	 * Only the field is set; step 2 copies it into the note.
	 */
	private void contactActionPerformed(ActionEvent event) {
		ClientContactSelectDialog chooser = new ClientContactSelectDialog(this, true, salesNote.clientId);
		if (chooser.getResult() == null) {
			return;
		}
		facturacion.ent.Contact person = (facturacion.ent.Contact) chooser.getResult();
		contactField.setText(person.name);
	}

	private void arrivalDateActionPerformed(ActionEvent event) {
		reutil.VObtFecha dateDialog = new reutil.VObtFecha(this, true, salesNote.orderArrivalDate);
		if (dateDialog.get() == null) {
			return;
		}
		salesNote.orderArrivalDate = dateDialog.get();
		arrivalDateField.setText("" + salesNote.orderArrivalDate);
	}

	/**
	 * Reopens a stored note for editing. loadSalesNote runs its checks before resetting, so a
	 * refusal leaves the current note untouched.
	 */
	private void fromSalesNoteActionPerformed(ActionEvent event) {
		String input = UtilI.askText(this,
				"N\u00famero de Nota de Venta?\n\n(no podr\u00e1 rehacer nota de venta que ya est\u00e9 parcial o totalmente cuadrada con compras o ventas)\n\n(recuerde que tambi\u00e9n puede modificar detalles de notas de venta desde el m\u00f3dulo de consulta de Nota de Venta)");
		if (input == null) {
			return;
		}
		if (!reutil.Validador.esInt(input, 1)) {
			UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
			return;
		}
		loadSalesNote(Integer.parseInt(input), facturacion.ent.DocumentTypes.SALES_NOTE);
	}

	/**
	 * The layout is redone only on the print step, where the preview is visible.
	 */
	private void showValuesItemStateChanged(ItemEvent event) {
		if (pagePreview == null) {
			return;
		}
		pagePreview.setFullWidth(showValuesCheck.isSelected());
		if (wizardStep == 3) {
			pagePreview.layoutPages();
			repaint();
		}
	}

	private void arrivalTimeFieldActionPerformed(ActionEvent event) {}

	private void arrivalTimeActionPerformed(ActionEvent event) {
		reutil.TimePicker timeDialog = new reutil.TimePicker(this, true);
		if (timeDialog.getTime() == null) {
			return;
		}
		salesNote.orderArrivalTime = timeDialog.getTime();
		arrivalTimeField.setText("" + salesNote.orderArrivalTime);
		updateButtons();
	}

	private void clearArrivalTimeActionPerformed(ActionEvent event) {
		salesNote.orderArrivalTime = null;
		arrivalTimeField.setText("");
		updateButtons();
	}

	/**
	 * A result of -1 means cancelled. Any currency other than pesos makes step 1 skip the price
	 * and credit checks.
	 */
	private void currencyActionPerformed(ActionEvent event) {
		reutil.VObtTipoMoneda chooser = new reutil.VObtTipoMoneda(this, true);
		if (chooser.get() == -1) {
			return;
		}
		salesNote.currency = chooser.get();
		salesNote.recalculate();
		refreshTotals();
		currencyConfirmCheck.setSelected(true);
		updateButtons();
	}

	/**
	 * Advances step by step until the print step, then saves. The loop stops as soon as a step
	 * does not advance, for example after a validation message or when a worker has started.
	 * Example: from step 1 with valid data it goes 1 to 2 to 3, then saves.
	 */
	private void doneActionPerformed(ActionEvent event) {
		int previousStep;
		do {
			if (wizardStep == 3) {
				saveDocument();
				if (!saved) {
					return;
				}
				return;
			}
			previousStep = wizardStep;
			advanceStep();
		} while (previousStep != wizardStep);
	}

	/**
	 * Seeds a fresh note from an invoice: client, VAT mode, terms, header texts and lines, with
	 * quantities copied as they are. Users without permission 100 or 110 may only use invoices
	 * dated on the server's current date.
	 */
	private void fromInvoiceActionPerformed(ActionEvent event) {
		SalesInvoiceDialog numberDialog = new SalesInvoiceDialog(this, true);
		if (numberDialog.getInvoiceNumber() <= 0L) {
			return;
		}
		long number = numberDialog.getInvoiceNumber();
		int documentType = numberDialog.getDocType();
		facturacion.ent.Invoice invoice;
		reutil.Fecha today;
		try {
			invoice = facturacion.app.AppContext.DataAccess.getInvoice(facturacion.app.AppContext.Session, number, documentType);
			today = facturacion.app.AppContext.DataAccess.getServerDate(facturacion.app.AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (invoice == null) {
			UtilI.showMessage(this, "NO EXISTE " + facturacion.ent.DocumentTypes.getName(documentType) + " N\u00b0 " + number + " registrada.");
			return;
		}
		if (invoice.voided == 1) {
			UtilI.showMessage(this, "La " + facturacion.ent.DocumentTypes.getName(documentType) + " N\u00b0 " + number + " EST\u00c1 ANULADA");
			return;
		}
		if (!reutil.Permiso.ok(100) && !reutil.Permiso.ok(110) && invoice.date.compareTo(today) != 0) {
			UtilI.showMessage(this, "No tiene permiso para ver factura de fecha no actual");
			return;
		}
		resetDocument();
		selectClient(invoice.clientId);
		if (nameField.getText().length() == 0) {
			return;
		}
		salesNote.vatIncluded = invoice.vatIncluded;
		vatIncludedCheck.setSelected(salesNote.vatIncluded == 1);
		salesNote.setPaymentTerms(invoice.getPaymentTerms(), invoice.getPaymentDetail());
		paymentTermsField.setText(invoice.paymentTermsText);
		contactField.setText(invoice.attention);
		quoteField.setText(invoice.quoteNumbers);
		shipToField.setText(invoice.shipTo);
		purchaseOrderField.setText(invoice.purchaseOrder);
		claimField.setText(invoice.claimNumber);
		for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) invoice.getLines()) {
			salesNote.addLine(line);
		}
		refreshCodesActionPerformed((ActionEvent) null);
		reloadCosts();
		refreshTotals();
		updateButtons();
	}

	/**
	 * Changes the issuing branch of the note only; the billing address is not affected.
	 */
	private void branchActionPerformed(ActionEvent event) {
		SeleccionSucursalDialog chooser = new SeleccionSucursalDialog(this, true);
		if (chooser.obtenerSucursal() == null) {
			return;
		}
		reutil.Sucursal branch = (reutil.Sucursal) chooser.obtenerSucursal();
		salesNote.branchId = branch.id;
		branchField.setText(branch.nombre);
	}

	/**
	 * Adds a percentage discount built from the catalog's percent-discount product.
	 */
	private void discountPercentActionPerformed(ActionEvent event) {
		facturacion.ent.Product2 product;
		try {
			product = facturacion.app.AppContext.CatalogService.getPercentDiscountProduct(facturacion.app.AppContext.Session, 2);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		addAdjustment(product, true, false);
	}

	/**
	 * Same as the percentage case, but with the amount-discount product.
	 */
	private void discountAmountActionPerformed(ActionEvent event) {
		facturacion.ent.Product2 product;
		try {
			product = facturacion.app.AppContext.CatalogService.getAmountDiscountProduct(facturacion.app.AppContext.Session, 2);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		addAdjustment(product, false, true);
	}

	private void detailMenuMousePressed(MouseEvent event) {
		if (!detailMenuButton.isEnabled()) {
			return;
		}
		detailMenu.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * The menu item is enabled only when a row exists below, so index row+1 is valid after the
	 * removal. The selection then follows the moved line.
	 */
	private void moveDownActionPerformed(ActionEvent event) {
		int selectedRow = detailTable.getSelectedRow();
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.lines.get(selectedRow);
		salesNote.lines.remove(line);
		salesNote.lines.insertElementAt(line, selectedRow + 1);
		salesNote.recalculate();
		fillDetailTable();
		if (salesNote.lines.get(selectedRow + 1) == line) {
			detailTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		} else {
			detailTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
		updateButtons();
	}

	/**
	 * Enabled only for rows above 0, so index row-1 is valid.
	 */
	private void moveUpActionPerformed(ActionEvent event) {
		int selectedRow = detailTable.getSelectedRow();
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.lines.get(selectedRow);
		salesNote.lines.remove(line);
		salesNote.lines.insertElementAt(line, selectedRow - 1);
		salesNote.recalculate();
		fillDetailTable();
		if (salesNote.lines.get(selectedRow - 1) == line) {
			detailTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
		} else {
			detailTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
		updateButtons();
	}

	private void paymentConfirmItemStateChanged(ItemEvent event) {}

	/**
	 * Links a free line to a catalog product found with the line's own description, keeping the
	 * typed description.
	 */
	private void defineIlActionPerformed(ActionEvent event) {
		int selectedRow = detailTable.getSelectedRow();
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.lines.get(selectedRow);
		facturacion.ent.Product2 product = new ProductSearchDialog(this, true, line.description).getSelectedProduct();
		if (product == null) {
			return;
		}
		line.code = product.code;
		line.productId = product.id;
		fillDetailTable();
		updateButtons();
	}

	/**
	 * Links the selected line to a product the user confirms. A line that was free (productId 0)
	 * may also take the product's description when the two differ, ignoring case.
	 */
	private void modifyReferencedActionPerformed(ActionEvent event) {
		int selectedRow = detailTable.getSelectedRow();
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.lines.get(selectedRow);
		facturacion.ent.Product2 product = new ProductSearchDialog(this, true).getSelectedProduct();
		if (product == null) {
			return;
		}
		if (!UtilI.confirm(this,
				"Se asignar\u00e1 al detalle el producto sgte:\n\n" + Util.truncate(product.description, 100) + "\n\nEst\u00e1 seguro?")) {
			return;
		}
		if (line.productId == 0 && !product.description.equalsIgnoreCase(line.description) && UtilI.confirm(this,
				"La descripci\u00f3n del producto indicado no coincide con la ya escrita en el detalle.\nDesea sobreescribirla?")) {
			line.description = product.description;
		}
		line.code = product.code;
		line.productId = product.id;
		fillDetailTable();
		updateButtons();
	}

	/**
	 * Moves the two dialogs to a fixed offset from this one; any failure while moving them is
	 * ignored.
	 */
	private void formComponentMoved(ComponentEvent event) {
		if (priceAuthDialog != null) {
			try {
				priceAuthDialog.setLocation(getX() - 8, getY() + 22);
			} catch (Exception e) {}
		}
		if (creditShortageDialog != null) {
			try {
				creditShortageDialog.setLocation(getX() - 8, getY() + 22);
			} catch (Exception e) {}
		}
	}

	/**
	 * Reloads the balance from the server and recolours it against the current total.
	 */
	private void refreshCreditMouseClicked(MouseEvent event) {
		try {
			clientAccount.creditBalance = facturacion.app.AppContext.DataAccess.getCreditBalance(facturacion.app.AppContext.Session, salesNote.clientId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		showCreditBalance();
	}

	private void purchaseDateActionPerformed(ActionEvent event) {
		reutil.VObtFecha dateDialog = new reutil.VObtFecha(this, true, salesNote.purchaseOrderDate);
		if (dateDialog.get() == null) {
			return;
		}
		salesNote.purchaseOrderDate = dateDialog.get();
		purchaseDateField.setText("" + salesNote.purchaseOrderDate);
		updateButtons();
	}

	private void clearArrivalDateActionPerformed(ActionEvent event) {
		salesNote.orderArrivalDate = null;
		arrivalDateField.setText("");
		updateButtons();
	}

	/**
	 * Pressing Enter in the order field opens the order-date picker.
	 */
	private void purchaseOrderFieldActionPerformed(ActionEvent event) {
		purchaseDateActionPerformed((ActionEvent) null);
	}

	/**
	 * Closing an unsaved note that has lines asks for confirmation first; otherwise the dialog is
	 * disposed.
	 */
	private void formWindowClosing(WindowEvent event) {
		if (!saved && salesNote.lines.size() > 0 && !UtilI.confirm(this, "Est\u00e1 seguro de cerrar la ventana sin guardar?")) {
			return;
		}
		setVisible(false);
		dispose();
	}

	/**
	 * Picks a client address as the shipping address and stores its street, commune and region on
	 * the note. An address the chooser marks as new and not yet stored is flagged stored = 0.
	 */
	private void shipToActionPerformed(ActionEvent event) {
		AddressSelectDialog chooser = new AddressSelectDialog(this, true, client.id);
		facturacion.ent.ShippingAddress address = facturacion.ent.ShippingAddress.of(chooser.getSelectedAddress());
		if (address == null) {
			return;
		}
		reutil.Comuna commune;
		String region;
		try {
			commune = facturacion.app.AppContext.DataAccess.loadComuna(facturacion.app.AppContext.Session, address.communeId);
			region = facturacion.app.AppContext.DataAccess.getRegionName(facturacion.app.AppContext.Session, commune.idRegion);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		shipToCheck.setSelected(true);
		shipToField.setText(address.street + ", " + commune.nombre);
		salesNote.shippingAddress.street = address.street;
		salesNote.shippingAddress.communeId = address.communeId;
		salesNote.shippingAddress.communeName = commune.nombre;
		salesNote.shippingAddress.regionName = region;
		if (chooser.isNewAddress() && address.stored != 1) {
			salesNote.shippingAddress.stored = 0;
		} else {
			salesNote.shippingAddress.stored = 1;
		}
		updateButtons();
	}

	/**
	 * Resets the shipping address on the note and shows the billing address text in the ship-to
	 * field.
	 */
	private void copyShipToActionPerformed(ActionEvent event) {
		shipToCheck.setSelected(true);
		salesNote.shippingAddress.reset();
		shipToField.setText(addressField.getText() + ", " + communeField.getText());
		updateButtons();
	}

	/**
	 * Also runs when the box is set from code, for example by shipToActionPerformed.
	 */
	private void shipToItemStateChanged(ItemEvent event) {
		updateShipTo();
		updateButtons();
	}

	/**
	 * Edits per-line delivery dates. When all item lines share one date, it becomes the note's
	 * date (or immediate delivery, or no date). Otherwise the field reads "varias" and the button
	 * turns bold.
	 */
	private void multipleDatesActionPerformed(ActionEvent event) {
		if (new FechaEntregaDialog(this, true, salesNote.getItemLines()).isAceptado()) {
			if (salesNote.hasSingleDeliveryDate()) {
				reutil.Fecha date = ((facturacion.ent.DocumentLine) salesNote.getItemLines().get(0)).deliveryDate;
				if (date != null) {
					salesNote.setDeliveryDate(date);
					deliveryDateField.setText("" + salesNote.deliveryDate);
					immediateDeliveryCheck.setSelected(false);
				} else if (((facturacion.ent.DocumentLine) salesNote.getItemLines().get(0)).immediateDelivery == 1) {
					immediateDeliveryCheck.setSelected(true);
				} else {
					salesNote.deliveryDate = null;
					salesNote.immediateDelivery = 0;
					deliveryDateField.setText("");
					immediateDeliveryCheck.setSelected(false);
				}
				multipleDatesButton.setFont(new Font("Tahoma", 0, 11));
			} else {
				salesNote.deliveryDate = null;
				deliveryDateField.setText("varias");
				immediateDeliveryCheck.setSelected(false);
				multipleDatesButton.setFont(new Font("Tahoma", 1, 11));
			}
			updateButtons();
		}
	}

	/**
	 * Fetches code, barcode and client code for the item lines. The i-th result is matched to the
	 * i-th item line, and lines without a product skip theirs. A null client code becomes "".
	 */
	private void refreshCodesActionPerformed(ActionEvent event) {
		Vector lines = salesNote.getItemLines();
		Vector productIds = salesNote.getProductos(0, false);
		Vector codes;
		try {
			codes = facturacion.app.AppContext.CatalogService.getClientCodes(facturacion.app.AppContext.Session, productIds, salesNote.clientId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		for (int i = 0; i < lines.size(); i++) {
			facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) lines.get(i);
			if (line.productId != 0) {
				reutil.ProductCodes productCodes = (reutil.ProductCodes) codes.get(i);
				line.code = productCodes.code;
				line.barcode = productCodes.barcode;
				line.clientCode = productCodes.clientCode;
				if (line.clientCode == null) {
					line.clientCode = "";
				}
			}
		}
		fillDetailTable();
		updateButtons();
	}

	/**
	 * A cancelled or empty entry changes nothing. For catalogued products (productId > 0) the code
	 * is also saved on the server for this client.
	 */
	private void clientCodeActionPerformed(ActionEvent event) {
		int selectedRow = detailTable.getSelectedRow();
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) salesNote.getLines().get(selectedRow);
		String code = UtilI.askText(this, "Modificar C\u00f3digo de producto del cliente:", line.clientCode);
		if (code != null && code.length() != 0) {
			if (line.productId > 0) {
				try {
					facturacion.app.AppContext.CatalogService.saveClientCode(facturacion.app.AppContext.Session, line.productId, salesNote.clientId, code);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
			}
			line.clientCode = code;
			fillDetailTable();
			updateButtons();
			return;
		}
	}

	private void detailsTabsMouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2) {
			toggleDetailsSize();
		}
	}

	/**
	 * Loads product locations for the preview, or clears them. The layout is redone only on the
	 * print step.
	 */
	private void showLocationsItemStateChanged(ItemEvent event) {
		if (pagePreview == null) {
			return;
		}
		if (showLocationsCheck.isSelected()) {
			Vector productIds = salesNote.collectProductIds(0, false);
			Vector locations;
			try {
				locations = facturacion.app.AppContext.CatalogService.getLocations(facturacion.app.AppContext.Session, productIds);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			pagePreview.setItemNotes(locations);
		} else {
			pagePreview.setItemNotes(new Vector());
		}
		if (wizardStep == 3) {
			pagePreview.layoutPages();
			repaint();
		}
	}

	/**
	 * Loads client id -1; when the service returns no account for it, loadClient clears the client
	 * fields.
	 */
	private void clearClientActionPerformed(ActionEvent event) {
		selectClient(-1);
	}

	/**
	 * Explains that the interrupted save may or may not have been stored, and that retrying is
	 * safe because saveDocument resends the same request id.
	 */
	private void connectionErrorMouseClicked(MouseEvent event) {
		UtilI.showTextDialog(this, false,
				"Se interrumpi\u00f3 la conexi\u00f3n al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardar\u00e1 dos veces.");
	}

	/**
	 * Only the column titled "ítem" or "descripción" (ignoring case) shows the full wrapped
	 * description as a tooltip. Table rows map one to one to note lines.
	 */
	private void detailTableMouseMoved(MouseEvent event) {
		int rowAtPoint = detailTable.rowAtPoint(event.getPoint());
		int columnAtPoint = detailTable.columnAtPoint(event.getPoint());
		if (!detailTable.getColumnName(columnAtPoint).equalsIgnoreCase("\u00edtem")
				&& !detailTable.getColumnName(columnAtPoint).equalsIgnoreCase("descripci\u00f3n")) {
			detailTable.setToolTipText(null);
			return;
		}
		String text = Util.wrapText(((facturacion.ent.DocumentLine) salesNote.lines.get(rowAtPoint)).description, true);
		detailTable.setToolTipText(Util.toDisplayText("<html>" + text + "</html>"));
	}

	// double click on the details tabs hides the price list panel to give the table more room, and back
	private void toggleDetailsSize() {
		// Expanding moves the tabs up to the price panel's top and grows them by the same amount,
		// so the bottom edge stays put. Example: y 243, height 162, panel y 171 gives y 171,
		// height 234. Collapsing puts the top 5 px below the panel (171 + 63 + 5 = 239) with
		// height 166.
		if (!detailsExpanded) {
			int x = detailsTabs.getX();
			int y = detailsTabs.getY();
			int width = detailsTabs.getWidth();
			int height = detailsTabs.getHeight();
			int newY = priceListPanel.getY();
			detailsExpanded = true;
			priceListPanel.setVisible(false);
			salesTabPanel.remove(detailsTabs);
			salesTabPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(x, newY, width, height + (y - newY)));
		} else {
			int x = detailsTabs.getX();
			int y = detailsTabs.getY();
			int newY = detailsTabs.getY() + priceListPanel.getHeight() + 5;
			int width = detailsTabs.getWidth();
			int height = detailsTabs.getHeight();
			detailsExpanded = false;
			priceListPanel.setVisible(true);
			salesTabPanel.remove(detailsTabs);
			salesTabPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(x, newY, width, height + (y - newY)));
		}
	}

	/**
	 * Ticking the box shows the billing address as the ship-to text; unticking clears it. Both
	 * reset the note's shipping address and set its active flag.
	 */
	private void updateShipTo() {
		if (shipToCheck.isSelected()) {
			salesNote.shippingAddress.active = 1;
			salesNote.shippingAddress.reset();
			shipToField.setText(addressField.getText() + ", " + communeField.getText());
		} else {
			salesNote.shippingAddress.active = 0;
			salesNote.shippingAddress.reset();
			shipToField.setText("");
		}
		updateButtons();
	}

	/**
	 * Opens a stored note for editing after checking that it exists, is not voided, may be edited
	 * by the user and is not reconciled. All checks run before the reset, so a refusal keeps the
	 * current note. Returns false on any failure.
	 */
	private boolean loadSalesNote(long number, int type) {
		facturacion.ent.NotaVenta note;
		try {
			note = facturacion.app.AppContext.DataAccess.getSalesNote(facturacion.app.AppContext.Session, number, type);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		if (note == null) {
			UtilI.showMessage(this, "NO EXISTE Nota de Venta N\u00b0" + number);
			return false;
		}
		if (note.voided == 1) {
			UtilI.showMessage(this, "La Nota de Venta N\u00b0" + number + " est\u00e1 ANULADA");
			return false;
		}
		// Permission 810 edits any note, 811 edits today's notes, and 829 edits today's notes
		// whose seller is the logged-in employee.
		if (!reutil.Permiso.ok(810) && (!reutil.Permiso.ok(811) || !note.date.esHoy())
				&& (!reutil.Permiso.ok(829) || !note.date.esHoy() || note.sellerId != facturacion.app.AppContext.Session.idEmpleado)) {
			UtilI.showMessage(this, "No tiene permiso para modificar esta Nota de Venta.");
			return false;
		}
		if (note.isReconciled()) {
			UtilI.showMessage(this,
					new StringBuilder().append("La Nota de Venta N\u00b0").append(number)
					.append(" ya est\u00e1 total o parcialmente cuadrada con ventas o compras.\n")
					.append("Ahora s\u00f3lo puede modificarla desde el m\u00f3dulo de consulta de Nota de Venta.")
					.toString());
			return false;
		}
		resetDocument();
		editing = true;
		// Works on a copy, so the stored note keeps its original values for the comparisons below.
		salesNote = note.copy();
		// Shows the client and its default billing address; matchBillingAddress then switches to
		// the address actually saved with the note.
		selectClient(salesNote.clientId);
		try {
			matchBillingAddress(note);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		issueDateField.setText("" + salesNote.date);
		paymentTermsField.setText(note.paymentTermsText);
		// selectClient has just replaced the seller and terms with the client's defaults, so the
		// note's own seller and terms are set again.
		salesNote.setPaymentTerms(note.getPaymentTerms(), note.getPaymentDetail());
		salesNote.sellerId = note.sellerId;
		notesArea.setText(Util.toDisplayText(salesNote.notes));
		vatIncludedCheck.setSelected(salesNote.vatIncluded == 1);
		refreshCodesActionPerformed((ActionEvent) null);
		deliveryTermsField.setText(salesNote.deliveryTerms);
		paymentTermsField.setText(salesNote.paymentTermsText);
		try {
			String costCenterName = facturacion.app.AppContext.DataAccess.getCostCenterName(facturacion.app.AppContext.Session, salesNote.costCenterId);
			costCenterField.setText(costCenterName);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		if (salesNote.deliveryDate != null) {
			deliveryDateField.setText("" + salesNote.deliveryDate);
		}
		immediateDeliveryCheck.setSelected(salesNote.immediateDelivery == 1);
		if (salesNote.sellerId > 0) {
			try {
				String sellerName = facturacion.app.AppContext.DataAccess.getSellerName(facturacion.app.AppContext.Session, salesNote.sellerId);
				sellerField.setText(sellerName);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
		}
		String commune = "";
		try {
			if (salesNote.liquidatorId != 0) {
				String liquidatorName = facturacion.app.AppContext.DataAccess.getLiquidatorName(facturacion.app.AppContext.Session, salesNote.liquidatorId);
				liquidatorField.setText(liquidatorName);
			}
			// The commune name is needed only when the note has a shipping address with a commune.
			if (salesNote.shippingAddress.communeId > 0) {
				commune = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, salesNote.shippingAddress.communeId);
			}
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		contactField.setText(salesNote.contact);
		quoteField.setText(salesNote.quoteNumbers);
		shipToField.setText(salesNote.shipTo);
		if (salesNote.shippingAddress.active == 1) {
			shipToCheck.setSelected(true);
			if (salesNote.shippingAddress.street.length() > 0) {
				shipToField.setText(salesNote.shippingAddress.street + ", " + commune);
			}
		}
		deliveryPlaceField.setText(salesNote.deliveryPlace);
		partsShipField.setText(salesNote.partsShipping);
		purchaseOrderField.setText(salesNote.purchaseOrder);
		if (salesNote.purchaseOrderDate != null) {
			purchaseDateField.setText("" + salesNote.purchaseOrderDate);
		}
		if (salesNote.orderArrivalDate != null) {
			arrivalDateField.setText("" + salesNote.orderArrivalDate);
		}
		if (salesNote.orderArrivalTime != null) {
			arrivalTimeField.setText("" + salesNote.orderArrivalTime);
		}
		// A note with two or more item lines and differing dates shows "varias" and a bold button.
		if (salesNote.getItemLines().size() >= 2 && !salesNote.hasSingleDeliveryDate()) {
			deliveryDateField.setText("varias");
			multipleDatesButton.setFont(new Font("Tahoma", 1, 11));
		} else {
			multipleDatesButton.setFont(new Font("Tahoma", 0, 11));
		}
		plateField.setText(salesNote.plate);
		claimField.setText(salesNote.claimNumber);
		reloadCosts();
		refreshTotals();
		return true;
	}

	// selects the head office or the client branch whose address matches the one stored in the note
	private void matchBillingAddress(facturacion.ent.NotaVenta note) throws Exception {
		// Does nothing when the displayed address already matches the note. Otherwise it tries the
		// head office, then each branch. If none matches, the display keeps the default chosen by
		// loadClient.
		if (note.billingAddress.address.compareTo(addressField.getText()) != 0 || note.billingAddress.communeName.compareTo(communeField.getText()) != 0) {
			String commune = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, client.communeId);
			if (note.billingAddress.address.compareTo(client.address) == 0 && note.billingAddress.communeName.compareTo(commune) == 0) {
				billingBranch = null;
				showBillingAddress();
				return;
			}
			Vector branches = facturacion.app.AppContext.DataAccess.getClientBranches(facturacion.app.AppContext.Session, note.clientId);
			for (int i = 0; i < branches.size(); i++) {
				reutil.Sucursal branch = (reutil.Sucursal) branches.get(i);
				String branchCommune = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, branch.idComuna);
				if (note.billingAddress.address.compareTo(branch.direccion) == 0 && note.billingAddress.communeName.compareTo(branchCommune) == 0) {
					billingBranch = branch;
					showBillingAddress();
					return;
				}
			}
		}
	}

	/**
	 * The component fields below are created in buildComponents, which initialize calls before any
	 * other use.
	 */
	private JButton emitFromButton;
	private JButton refreshCodesButton;
	private JButton backButton;
	private JButton searchClientButton;
	private JButton cancelButton;
	private JButton headOfficeButton;
	private JButton costCenterButton;
	private JButton clientCodeButton;
	private JButton paymentTermsButton;
	private JButton viewClientButton;
	private JButton contactButton;
	private JButton defineIlButton;
	private JButton discountButton;
	private JButton discountAmountButton;
	private JButton discountPercentButton;
	private JButton shipToButton;
	private JButton issueDateButton;
	private JButton deliveryDateButton;
	private JButton arrivalDateButton;
	private JButton purchaseDateButton;
	private JButton saveButton;
	private JButton emailButton;
	private JButton arrivalTimeButton;
	private JButton printButton;
	private JButton liquidatorButton;
	private JButton globalPriceListButton;
	private JButton partialPriceListButton;
	private JButton doneButton;
	private JButton partsShipButton;
	private JButton nextPageButton;
	private JButton detailMenuButton;
	private JButton prevPageButton;
	private JButton currencyButton;
	private JButton newClientButton;
	private JButton addProductButton;
	private JButton clearClientButton;
	private JButton copyShipToButton;
	private JButton clearDeliveryDateButton;
	private JButton clearArrivalDateButton;
	private JButton clearArrivalTimeButton;
	private JButton clearLiquidatorButton;
	private JButton clearPartialListButton;
	private JButton clearPartsShipButton;
	private JButton surchargeButton;
	private JButton addServiceButton;
	private JButton nextButton;
	private JButton branchButton;
	private JButton branchAddressButton;
	private JButton freeItemButton;
	private JButton multipleDatesButton;
	private JButton sellerButton;

	private JCheckBox showLocationsCheck;
	private JCheckBox showValuesCheck;
	private JCheckBox costCenterConfirmCheck;
	private JCheckBox paymentConfirmCheck;
	private JCheckBox shipToCheck;
	private JCheckBox defaultBillingCheck;
	private JCheckBox immediateDeliveryCheck;
	private JCheckBox currencyConfirmCheck;
	private JCheckBox weightedPricingCheck;
	private JCheckBox vatIncludedCheck;
	private JCheckBox lastPriceCheck;

	private JLabel step1Label;
	private JLabel addLabel;
	private JLabel purchaseDateLabel;
	private JLabel dollarLabel;
	private JLabel globalListLabel;
	private JLabel arrivalDateLabel;
	private JLabel step2SendLabel;
	private JLabel rutLabel;
	private JLabel nameLabel;
	private JLabel shortNameLabel;
	private JLabel issueLabel;
	private JLabel surchargeLabel;
	private JLabel emitFromLabel;
	private JLabel notesLabel;
	private JLabel creditBalanceLabel;
	private JLabel arrivalTimeLabel;
	private JLabel exemptLabel;
	private JLabel step1SaveLabel;
	private JLabel taxLabel;
	private JLabel spacerLabel;
	private JLabel step2Label;
	private JLabel netLabel;
	private JLabel vatLabel;
	private JLabel totalLabel;

	private JPanel notesPanel;
	private JPanel vatPanel;
	private JPanel pagingPanel;
	private JPanel detailsPanel;
	private JPanel pagingSpacerPanel;
	private JPanel emitFromPanel;
	private JPanel totalsPanel;
	private JPanel valueOptionsPanel;
	private JPanel clientTabPanel;
	private JPanel printTabPanel;
	private JPanel billingPanel;
	private JPanel clientPanel;

	private JScrollPane notesScroll;
	private JScrollPane extraScroll;
	private JScrollPane clientNotesScroll;

	private JLabel refreshCreditLabel;
	/**
	 * Package-visible; this class only hides it, on step 0.
	 */
	JLabel awaitingApprovalLabel;
	private JLabel contactLabel;
	private JLabel liquidatorLabel;
	private JLabel deliveryDateLabel;
	private JLabel branchLabel;
	private JLabel headOfficeArrowLabel;
	private JLabel costCenterLabel;
	private JLabel communeLabel;
	private JLabel deliveryTermsLabel;
	private JLabel claimNumberLabel;
	private JLabel plateLabel;
	private JLabel partsShipLabel;
	private JLabel quoteLabel;
	private JLabel globalDiscountLabel;
	private JLabel addressLabel;
	private JLabel phoneLabel;
	private JLabel partialLabel;
	private JLabel deliveryPlaceLabel;
	private JLabel marginLabel;
	private JLabel modLabel;
	private JLabel currencyLabel;
	private JLabel pageLabel;
	private JLabel savedNoticeLabel;
	private JLabel connectionErrorLabel;
	private JLabel purchaseOrderLabel;
	private JLabel paymentTermsLabel;
	private JLabel clipboardLabel;
	private JLabel branchArrowLabel;
	private JLabel sellerLabel;

	private JMenuItem fromQuoteItem;
	private JMenuItem fromInvoiceItem;
	private JMenuItem fromNewSalesNoteItem;
	private JMenuItem fromSalesNoteItem;
	private JMenuItem modifyReferencedItem;
	private JMenuItem moveDownItem;
	private JMenuItem moveUpItem;

	private JPanel addBarPanel;
	private JPanel contactRowPanel;
	private JPanel footerPanel;
	private JPanel costCenterRowPanel;
	private JPanel bottomLeftPanel;
	private JPanel deliveryTermsRowPanel;
	private JPanel netCostPanel;
	private JPanel quoteRowPanel;
	private JPanel salesTabPanel;
	private JPanel shipToRowPanel;
	private JPanel partsRowPanel;
	private JPanel arrivalRowPanel;
	private JPanel deliveryDateRowPanel;
	private JPanel datesPanel;
	private JPanel liquidatorRowPanel;
	private JPanel priceListPanel;
	private JPanel deliveryPlaceRowPanel;
	private JPanel extraDataPanel;
	private JPanel claimRowPanel;
	private JPanel purchaseOrderRowPanel;
	private JPanel rootPanel;
	private JPanel extraContentPanel;
	private JPanel plateRowPanel;
	private JPanel previewPanel;
	private JPanel branchRowPanel;

	private JTabbedPane mainTabs;
	private JPanel sellerRowPanel;
	private JPopupMenu sourceMenu;
	private JPopupMenu detailMenu;

	private JScrollPane detailsScroll;
	private JTabbedPane detailsTabs;
	private JTable detailTable;

	private JTextField costCenterField;
	private JTextArea notesArea;
	private JTextField communeField;
	private JTextField deliveryTermsField;
	private JTextField paymentTermsField;
	private JTextField contactField;
	private JTextField netCostField;
	private JTextField quoteField;
	private JTextField globalDiscountField;
	private JTextField shipToField;
	private JTextArea clientNotesArea;
	private JTextField addressField;
	private JTextField partsShipField;
	private JTextField exemptField;
	private JTextField issueDateField;
	private JTextField deliveryDateField;
	private JTextField arrivalDateField;
	private JTextField purchaseDateField;
	private JTextField phoneField1;
	private JTextField phoneField2;
	private JTextField arrivalTimeField;
	private JTextField taxField;
	private JTextField vatField;
	private JTextField liquidatorField;
	private JTextField globalListField;
	private JTextField partialListField;
	private JTextField deliveryPlaceField;
	private JTextField currencyField;
	private JTextField claimField;
	private JTextField netField;
	private JTextField nameField;
	private JTextField shortNameField;
	private JTextField purchaseOrderField;
	private JTextField plateField;
	private JTextField clipboardField;
	private JTextField globalSurchargeField;
	private JTextField rutField;
	private JTextField creditBalanceField;
	private JTextField branchField;
	private JTextField totalField;
	private JTextField sellerField;
}
