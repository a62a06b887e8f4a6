package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DocumentTypes implements Serializable {
	public static final int ACTIVE = 1;
	public static final int ACTIVOS = 1;
	public static final int ADJUSTMENT = 1009;
	public static final int ADJUSTMENT_VOUCHER = 1009;
	public static final int ADJUSTMENT_VOUCHER_TYPE = 1009;
	public static final int ADVANCE = 1012;
	public static final int ALL = 2;
	public static final int ALTERNATE = 2001;
	public static final int AMBOS = 2;
	public static final int AMOUNT_DECIMALS = 0;
	public static final int AS_IS = 2;
	public static final int BOLETA = 35;
	public static final int BOLETA_AFECTA = 35;
	public static final int BOLETA_ELECTRONICA = 39;
	public static final int BOLETA_EXENTA = 38;
	public static final int BOLETA_EXENTA_ELECT = 41;
	public static final int BOLETA_EXENTA_ELECTRONICA = 41;
	public static final int BOLETA_HONORARIOS = 1016;
	public static final int BOLETA_HONORARIOS_ELECTRONICA = 1017;
	public static final int BOLETA_IVA_INC = 35;
	public static final int BOLETA_IVA_INC_ELECT = 39;
	public static final int BOTH = 2;
	public static final int BOTH_PRICES = 3;
	public static final int BULK_REFERENCE_TYPE = 2006;
	public static final int CANTIDAD_DECIMALES = 2;
	public static final int CARD_RECEIPT = 48;
	public static final int CASH_RECEIPT = 35;
	public static final int CLIENT_LINKED_TYPE = 2007;
	public static final int CONTACT = 2008;
	public static final int CON_IVA = 1;
	public static final int COST_AVERAGE = 2009;
	public static final int COST_CORRECTION_VOUCHER = 1021;
	public static final int COST_DECIMALS = 2;
	public static final int COST_MANUAL = 2010;
	public static final int COST_REFERENCE = 2011;
	public static final int COST_REPORT = 2012;
	public static final int COTIZACION = 1002;
	public static final int CREDIT_ALERT = DocumentTypes.CREDIT_DETAIL_ON_CLIENT;
	public static final int CREDIT_DETAIL_ON_CLIENT = 2014;
	public static final int CREDIT_DETAIL_ON_EXCEED = 2015;
	public static final int CREDIT_HOLD = CREDIT_DETAIL_ON_EXCEED;
	public static final int CREDIT_MODE_ALERT = CREDIT_DETAIL_ON_EXCEED;
	public static final int CREDIT_MODE_WINDOW = CREDIT_DETAIL_ON_CLIENT;
	public static final int CREDIT_NOTE = 60;
	public static final int CREDIT_NOTE_REQUEST = 1011;
	public static final int CREDIT_NOTE_TYPE = 60;
	public static final int CREDIT_TYPE = 2019;
	public static final int DEBIT_NOTE = 55;
	public static final int DECIMALES_CANTIDAD = 2;
	public static final int DECIMALES_PRECIO = 2;
	public static final int DEFAULT = 2020;
	public static final int DEFAULT_CURRENCY = 2023;
	public static final int DESPATCH_GUIDE = 50;
	public static final int DETAIL_EDIT = 2026;
	public static final int DETALLE_HABITACION = 2027;
	public static final int DIN = 914;
	public static final int DIN_TYPE_FIFTH = 2028;
	public static final int DIN_TYPE_FIRST = 2029;
	public static final int DIN_TYPE_FOURTH = 2030;
	public static final int DIN_TYPE_SECOND = 2031;
	public static final int DIN_TYPE_SIXTH = 2032;
	public static final int DIN_TYPE_THIRD = 2033;
	public static final int DISPATCH_GUIDE = 50;
	public static final int DISPATCH_ORDER = 1005;
	public static final int DOC_TYPE_01 = 1;
	public static final int DOC_TYPE_02 = 2;
	public static final int DOC_TYPE_03 = 3;
	public static final int DOC_TYPE_04 = 4;
	public static final int DOC_TYPE_05 = 5;
	public static final int DOC_TYPE_06 = 6;
	public static final int DOC_TYPE_07 = 7;
	public static final int DOC_TYPE_08 = 8;
	public static final int DOC_TYPE_09 = 9;
	public static final int DOC_TYPE_10 = 10;
	public static final int DOC_TYPE_11 = 11;
	public static final int DOC_TYPE_12 = 12;
	public static final int DOC_TYPE_13 = 13;
	public static final int DOC_TYPE_14 = 14;
	public static final int DOC_TYPE_15 = 15;
	public static final int DOC_TYPE_16 = 16;
	public static final int ELECTRONICA = 56;
	public static final int ELECTRONIC_CREDIT_NOTE = 61;
	public static final int ELECTRONIC_DEBIT_NOTE = 56;
	public static final int ELECTRONIC_DESPATCH_GUIDE = 52;
	public static final int ELECTRONIC_DISPATCH_GUIDE = 52;
	public static final int ELECTRONIC_EXEMPT_INVOICE = 34;
	public static final int ELECTRONIC_EXEMPT_RECEIPT = 41;
	public static final int ELECTRONIC_EXPORT_CREDIT_NOTE = 112;
	public static final int ELECTRONIC_EXPORT_DEBIT_NOTE = 111;
	public static final int ELECTRONIC_EXPORT_INVOICE = 110;
	public static final int ELECTRONIC_FEE_RECEIPT = 1017;
	public static final int ELECTRONIC_GUIDE = 52;
	public static final int ELECTRONIC_INVOICE = 33;
	public static final int ELECTRONIC_PAYMENT_VOUCHER = 48;
	public static final int ELECTRONIC_PURCHASE_INVOICE = 46;
	public static final int ELECTRONIC_RECEIPT = 39;
	public static final int ELECTRONIC_SETTLEMENT_INVOICE = 43;
	public static final int ELECTRONIC_TYPE = BOLETA_ELECTRONICA;
	public static final int ELECTRONIC_VAT_RECEIPT = 39;
	public static final int EMISION_CON_IVA = 1;
	public static final int ENTRY_VOUCHER = 1006;
	public static final int ESTADO_ACTIVAS = 1;
	public static final int ESTADO_ACTIVOS = 1;
	public static final int ESTADO_AMBOS = 2;
	public static final int ESTADO_INACTIVAS = 0;
	public static final int ESTADO_INACTIVOS = 0;
	public static final int EXEMPT_ELECTRONIC_INVOICE = 34;
	public static final int EXEMPT_INVOICE = 32;
	public static final int EXEMPT_RECEIPT = 38;
	public static final int EXEMPT_TICKET = 38;
	public static final int EXIT_VOUCHER = 1007;
	public static final int EXPENSE_PRINTER = 2037;
	public static final int EXPORTACION = 104;
	public static final int EXPORT_CREDIT_NOTE = 106;
	public static final int EXPORT_DEBIT_NOTE = 104;
	public static final int EXPORT_ELECTRONICA = ELECTRONIC_EXPORT_DEBIT_NOTE;
	public static final int EXPORT_INVOICE = 101;
	public static final int FACTURA = 30;
	public static final int FACTURA_COMPRA = 45;
	public static final int FACTURA_COMPRA_ELECTRONICA = 46;
	public static final int FACTURA_ELECTRONICA = 33;
	public static final int FACTURA_EXENTA = 32;
	public static final int FACTURA_EXENTA_ELECTRONICA = 34;
	public static final int FEE_RECEIPT = 1016;
	public static final int FILTER_ACTIVE = 1;
	public static final int FILTER_BOTH = 2;
	public static final int FILTER_INACTIVE = 0;
	/** The types whose folio ranges are assigned to branches (Asignación de Folios): the paper and electronic forms of the five kinds of
	 * Carga de Rangos de Folios (invoice, exempt invoice, dispatch guide, credit and debit note). */
	public static final int FOLIO_TYPE_1 = 30;
	public static final int FOLIO_TYPE_10 = 56;
	public static final int FOLIO_TYPE_2 = 33;
	public static final int FOLIO_TYPE_3 = 32;
	public static final int FOLIO_TYPE_4 = 34;
	public static final int FOLIO_TYPE_5 = 50;
	public static final int FOLIO_TYPE_6 = 52;
	public static final int FOLIO_TYPE_7 = 60;
	public static final int FOLIO_TYPE_8 = 61;
	public static final int FOLIO_TYPE_9 = 55;
	public static final int FORMATO_CANTIDAD = 2;
	public static final int GROSS = 1;
	public static final int GROSS_BASE = 1;
	public static final int GROSS_PRICED = 1;
	public static final int GROUPED_REFERENCE_TYPE = 2040;
	public static final int GUEST_RECEPTION_GUIDE = 1018;
	public static final int GUIA = 50;
	public static final int GUIA_ELECTRONICA = 52;
	public static final int GUIDE = 50;
	public static final int IMAGE_TYPE = 2041;
	public static final int IMPORT_DECLARATION = 914;
	public static final int INACTIVE = 0;
	public static final int INACTIVOS = 0;
	public static final int INITIAL_DOCUMENT_TYPE = 2042;
	public static final int INVENTORY_COUNT = 1010;
	public static final int INVOICE = 30;
	public static final int INVOICE_EXEMPT = 32;
	public static final int INVOICE_EXEMPT_ELECTRONIC = 34;
	public static final int INVOICE_EXPORT = 101;
	public static final int INVOICE_EXPORT_ELECTRONIC = 110;
	public static final int INVOICE_IVA = 30;
	public static final int INVOICE_IVA_ELECTRONIC = 33;
	public static final int LINEN_RECEPTION_GUIDE = 1019;
	public static final int LINGERIE_RECEPTION_GUIDE = 1019;
	public static final int LINGERIE_TYPE = 2044;
	public static final int MANUAL_RECEIPT = 1015;
	public static final int MAX_DECIMALES_CANTIDAD = 6;
	public static final int MAX_DECIMALES_PRECIO = 6;
	public static final int MAX_DECIMALS = 6;
	public static final int MAX_PRICE_DECIMALS = 6;
	public static final int MAX_QUANTITY = 3;
	public static final int MAX_QUANTITY_DECIMALS = 6;
	public static final int MIN_COST = 0;
	public static final int MONTO_MAXIMO = 0;
	public static final int NET = 0;
	public static final int NET_BASE = 0;
	public static final int NET_PRICED = 0;
	public static final int NONE = 2048;
	public static final int NORMAL = DEBIT_NOTE;
	public static final int NORMAL_GUIDE = 50;
	public static final int NORMAL_TYPE = BOLETA;
	public static final int NOTA_CREDITO = 60;
	public static final int NOTA_CREDITO_ELECTRONICA = 61;
	public static final int NOTA_DEBITO = 55;
	public static final int NOTA_DEBITO_ELECTRONICA = 56;
	public static final int NOTA_VENTA = 1001;
	public static final int ORDEN_COMPRA = 801;
	public static final int ORDEN_TRABAJO = 1003;
	public static final int ORDER_TYPE = 801;
	public static final int OT = 1003;
	public static final int OTG = 1003;
	public static final int OTHER = 1027;
	public static final int OTRO = 1027;
	public static final int PAPER_GUIDE = 50;
	public static final int PASSENGER_RECEPTION_GUIDE = 1018;
	public static final int PRECIO_CON_IVA = 1;
	public static final int PRECIO_SIN_IVA = 0;
	public static java.awt.image.BufferedImage PREVIEW_BACKGROUND;
	public static final int PREVIEW_ZOOM = 2052;
	public static final int PRICES_AS_IS = 2;
	public static final int PRICES_BOTH = 3;
	public static final int PRICES_GROSS = 1;
	public static final int PRICES_NET = 0;
	public static final int PRICES_WITHOUT_TAX = 0;
	public static final int PRICES_WITHOUT_VAT = 0;
	public static final int PRICES_WITH_IVA = 1;
	public static final int PRICES_WITH_TAX = 1;
	public static final int PRICES_WITH_VAT = 1;
	public static final int PRICES_WITH_VAT_MODE = 1;
	public static final int PRICE_AS_IS = 2;
	public static final int PRICE_BOTH = 3;
	public static final int PRICE_DECIMALS = 2;
	public static final int PRICE_LIST_TYPE = 2054;
	public static final int PRICE_MODE_BOTH = 3;
	public static final int PRICE_MODE_GROSS = 1;
	public static final int PRICE_MODE_NET = 0;
	public static final int PRICE_NET = 0;
	public static final int PRICE_VIEW_AS_IS = 2;
	public static final int PRICE_VIEW_NO_IVA = 0;
	public static final int PRICE_VIEW_WITH_IVA = 1;
	public static final int PRICE_WITHOUT_IVA = 0;
	public static final int PRICE_WITHOUT_TAX = 0;
	public static final int PRICE_WITHOUT_VAT = 0;
	public static final int PRICE_WITH_IVA = 1;
	public static final int PRICE_WITH_TAX = 1;
	public static final int PRICE_WITH_VAT = 1;
	public static final int PRINT_DIALOG_OPTION = 2055;
	public static final int PRODUCT_LIMIT = 2056;
	public static final int PURCHASE = 2057;
	public static final int PURCHASE_INVOICE = 45;
	public static final int PURCHASE_ORDER = 801;
	public static final int QUANTITY = 2;
	public static final int QUANTITY_DECIMALS = 2;
	public static final int QUANTITY_FORMAT = 2;
	public static final int QUANTITY_PROMPT = 2;
	public static final int QUOTATION = 1002;
	public static final int QUOTE = 1002;
	public static final int QUOTE_REQUEST = 1004;
	public static final int QUOTE_TYPE = 1002;
	public static final int RECEIPT = 35;
	public static final int RECEIPT_EXEMPT = 38;
	public static final int RECEIPT_EXEMPT_ELECTRONIC = 41;
	public static final int RECEIPT_VAT = 35;
	public static final int RECEIPT_VAT_ELECTRONIC = 39;
	public static final int REMAINDER_SOURCE = 2063;
	public static final int REPAIR_ORDER = 1003;
	public static final int REPORT_LAYOUT = 2065;
	public static final int REQUEST = CREDIT_NOTE_REQUEST;
	public static final int RESTRICTED_VOUCHER = 1024;
	public static final int SALES_NOTE = 1001;
	public static final int SAMPLE_DISPATCH = 1022;
	public static final int SETTLEMENT = 1030;
	public static final int SETTLEMENT_INVOICE = 40;
	public static final int SHOW_ACTIVE = 1;
	public static final int SHOW_BOTH = 2;
	public static final int SHOW_INACTIVE = 0;
	public static final int SIN_IVA = 0;
	public static final int SOLICITUD_COTIZACION = 1004;
	public static final int SPECIAL_CATEGORY = 2067;
	public static final int SPECIAL_DOCUMENT = 1023;
	public static final int SPECIAL_PURCHASE = 1023;
	public static final int SPECIAL_PURCHASE_DOCUMENT = 1023;
	public static final int SRF = 2068;
	public static final int STAFF_CLOTHING = 1025;
	public static final int STANDARD = 2069;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_ALL = 2;
	public static final int STATE_INACTIVE = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_ALL = 2;
	public static final int STATUS_BOTH = 2;
	public static final int STATUS_INACTIVE = 0;
	public static final int STOCK_DECIMALS = 2;
	public static final int STOCK_VOUCHER = 1020;
	public static final int SUPPLIER_CREDIT_NOTE = 60;
	public static final int SUPPLIER_CREDIT_NOTE_ALT = 61;
	public static final int SUPPLIER_DOC_TYPE = 2071;
	public static final int SUPPLIER_INVOICE = 2072;
	public static final int SUPPLIER_PRICE_TYPE = 2073;
	public static final int SURPLUS = 2074;
	public static final int TAX_INCLUDED = 1;
	public static final int TICKET = 35;
	public static final int TIPO_AJUSTE_SALIDA = 1009;
	public static final int TIPO_CONTROLADO = 2075;
	public static final int TIPO_CON_CLIENTE = 2076;
	public static final int TIPO_ENTRADA = 1006;
	public static final int TIPO_PRIMERO = 50;
	public static final int TIPO_SALIDA = 1007;
	public static final int TIPO_SEGUNDO = 52;
	public static final int TIPO_TRASPASO = 1008;
	public static final int TIPO_VALE_ENTRADA = 1006;
	public static final int TODOS = 2;
	public static final int TRANSFER_VOUCHER = 1008;
	public static final int TYPE_DELIVERY = 50;
	public static final int TYPE_EXEMPT_INVOICE = 32;
	public static final int TYPE_EXEMPT_RECEIPT = 38;
	public static final int TYPE_E_EXEMPT_INVOICE = 34;
	public static final int TYPE_E_EXEMPT_RECEIPT = 41;
	public static final int TYPE_E_INVOICE = 33;
	public static final int TYPE_E_RECEIPT = 39;
	public static final int TYPE_INVOICE = 30;
	public static final int TYPE_NOTA_VENTA = 1001;
	public static final int TYPE_OTHER = 1027;
	public static final int TYPE_PURCHASE_INVOICE = 45;
	public static final int TYPE_QUOTE = 1002;
	public static final int TYPE_RECEIPT = 35;
	public static final int TYPE_REMOTE = 2079;
	public static final int TYPE_VOUCHER = 1026;
	public static final int TYPE_WORK_ORDER = 1003;
	public static final int USE_PRINTER_LIST = 2080;
	public static final int VALE = TYPE_VOUCHER;
	public static final int VALE_ENTRADA = 1006;
	public static final int VALE_SALIDA = 1007;
	public static final int VALUATION = 2081;
	public static final int VALUES_GROSS = 1;
	public static final int VALUES_NET_OF_VAT = 0;
	public static final int VAT_INCLUDED_MODE = 1;
	public static final int VAT_INCLUSIVE_KIND = 1;
	public static final BigDecimal VAT_RATE = new BigDecimal(19);
	public static final int VAT_RECEIPT = 35;
	public static final int VENTA_CON_IVA = 1;
	public static final int VENTA_SIN_IVA = 0;
	public static final int VIEW_BOTH = 3;
	public static final int VIEW_WITHOUT_IVA = 0;
	public static final int VIEW_WITH_IVA = 1;
	public static final int WAREHOUSE_FILTER = 2082;
	public static final int WAREHOUSE_LIST = 2083;
	public static final int WAREHOUSE_TYPE = 2084;
	public static final int WITHOUT_IVA = 0;
	public static final int WITHOUT_TAX = 0;
	public static final int WITH_IVA = 1;
	public static final int WITH_TAX = 1;
	public static final int WORK_ORDER = 1003;
	public static final int WORK_ORDER_ALT = 2085;
	public static BigDecimal DEFAULT_IVA_RATE = BigDecimal.ZERO;
	public static BigDecimal DEFAULT_TAX_RATE = BigDecimal.ZERO;
	public static PriceList DefaultPriceList;
	public static Vector FIXED_FORMAT_TYPES = new Vector();
	public static final int PriceViewAsIs = PRICE_VIEW_AS_IS;
	public static final int PriceViewWithTax = PRICE_VIEW_WITH_IVA;
	public static final int PriceViewWithoutTax = PRICE_VIEW_NO_IVA;
	public static Vector VAT_PERCENT = new Vector();
	public static RequiredFields accountDraft = new RequiredFields();
	public static final int active = STATUS_ACTIVE;
	public static String activeConfig = "";
	public static String activeDefaults = "";
	public static final int activeMode = STATUS_ACTIVE;
	public static String all = "";
	public static reutil.Impresora alternateSettings = new reutil.Impresora();
	public static int askBeforePrint;
	public static int askUnreceivedPrint;
	public static final int bV = SETTLEMENT;
	public static final int bW = SETTLEMENT_INVOICE;
	public static final int bX = ELECTRONIC_SETTLEMENT_INVOICE;
	public static java.awt.image.BufferedImage backgroundImage;
	public static RequiredFields bankDraft = new RequiredFields();
	public static final int boletaCompPagoElec = ELECTRONIC_PAYMENT_VOUCHER;
	public static final int boletaConIva = BOLETA;
	public static final int boletaConIvaElec = BOLETA_ELECTRONICA;
	public static final int boletaExenta = BOLETA_EXENTA;
	public static final int boletaExentaElec = BOLETA_EXENTA_ELECTRONICA;
	public static final int both = STATUS_BOTH;
	public static final int bothMode = STATUS_BOTH;
	public static Branch branch;
	public static boolean cacheEnabled;
	public static reutil.Informe cachedClients;
	public static reutil.Informe cachedProducts;
	public static String catalog = "";
	public static RequiredFields chequeRules = new RequiredFields();
	public static boolean clientCacheEnabled;
	public static Issuer company;
	public static String companyCode = "";
	public static CompanyConfig companyConfig;
	public static String companyInfo = "";
	public static java.awt.image.BufferedImage companyLogo;
	public static final int compraElectronica = FACTURA_COMPRA_ELECTRONICA;
	public static final int compraNoElectronica = FACTURA_COMPRA;
	public static final int conIva = CON_IVA;
	public static final int cotizacion = QUOTE;
	public static final int creditNote = NOTA_CREDITO;
	public static int creditNoteKind;
	public static final int creditNoteRequestType = CREDIT_NOTE_REQUEST;
	public static Branch currentBranch;
	public static int currentDocumentTypeId;
	public static String currentUserName = "";
	public static final int debitNote = NOTA_DEBITO;
	public static java.awt.image.BufferedImage debitNoteBackground;
	public static BankAccount defaultAccount;
	public static reutil.Sucursal defaultBranch;
	public static BankAccount defaultDebitDestination;
	public static BankAccount defaultDebitSource;
	public static reutil.Impresora defaultPrintState = new reutil.Impresora();
	public static PrintSettings defaultPrinter = new PrintSettings();
	public static int defaultTax;
	public static int defaultType;
	public static Warehouse defaultWarehouse;
	public static int defaultZoom = 100;
	public static final int detailKind = ENTRY_VOUCHER;
	public static final int detailMode = ADJUSTMENT_VOUCHER;
	public static final int detailType = EXIT_VOUCHER;
	public static final int detailTypes = EXIT_VOUCHER;
	public static String directPrintOption = "";
	public static java.util.Vector directPrintTypes = new java.util.Vector();
	public static java.util.Hashtable<Integer, reutil.Impresora> typePrinters = new java.util.Hashtable<Integer, reutil.Impresora>();
	public static reutil.Impresora dispatchSettings = new reutil.Impresora();
	public static String documentKinds = "";
	public static String documentOption = "";
	public static BankAccount draftAccount;
	public static java.awt.image.BufferedImage dteBottomLogo;
	public static java.awt.image.BufferedImage dteCenterLogo;
	public static java.awt.image.BufferedImage dteTopLogo;
	public static final int electronicCreditNote = NOTA_CREDITO_ELECTRONICA;
	public static final int electronicDebitNote = NOTA_DEBITO_ELECTRONICA;
	public static final int electronicLiqInvoice = ELECTRONIC_SETTLEMENT_INVOICE;
	public static reutil.Informe emptyResults;
	public static reutil.Impresora expenseReport = new reutil.Impresora();
	public static final int exportCreditNote = EXPORT_CREDIT_NOTE;
	public static final int exportElectronicCreditNote = ELECTRONIC_EXPORT_CREDIT_NOTE;
	public static final int facturaConIva = FACTURA;
	public static final int facturaConIvaElec = FACTURA_ELECTRONICA;
	public static final int facturaExenta = FACTURA_EXENTA;
	public static final int facturaExentaElec = FACTURA_EXENTA_ELECTRONICA;
	public static String footerData = "";
	public static java.awt.image.BufferedImage footerImage;
	public static String footerLine1 = "";
	public static String footerLine2 = "";
	public static java.awt.image.BufferedImage formBackground;
	public static String formatCode = "";
	public static final int formatoCantidad = QUANTITY_DECIMALS;
	public static int fromWorkOrders = OTG;
	public static String globalOption = "";
	public static String globalSetting = "";
	public static java.awt.image.BufferedImage headerLogo;
	public static String headerText = "";
	public static BigDecimal honorariosRate = BigDecimal.ZERO;
	public static reutil.CacheImagenes imageCache = new reutil.CacheImagenes("cache_imagenes");
	public static final int inactive = STATUS_INACTIVE;
	public static final int inactiveMode = STATUS_INACTIVE;
	public static final int invoiceType = FACTURA;
	public static Issuer issuer;
	public static BigDecimal ivaRate = BigDecimal.ZERO;
	public static final int letterType = ACTIVE;
	public static java.awt.image.BufferedImage letterhead;
	public static final int liqInvoice = SETTLEMENT_INVOICE;
	public static String listaPreciosActual = "";
	public static java.awt.image.BufferedImage logo;
	public static java.awt.image.BufferedImage mainLogo;
	public static java.awt.image.BufferedImage marcaAgua;
	public static int maxClientsWithoutFilter;
	public static int maxDecimals = MAX_DECIMALS;
	public static String modoConfiguracion = "";
	public static String numberFormat = "";
	public static String opcionGeneral = "";
	public static Vector options = new Vector();
	public static final int orden = PURCHASE_ORDER;
	public static RequiredFields ownChequeRules = new RequiredFields();
	public static Parametros parametros;
	public static Vector pdfOutput = new Vector();	// document types written to a PDF file instead of printed
	public static int preguntarImpresion;
	public static BankAccount preselectedAccount;
	public static int previewZoom = 100;
	public static int priceDecimals = PRICE_DECIMALS;
	public static String priceDisplay = "";
	public static int priceDocumentType;
	public static final int priceViewAsIs = PRICE_VIEW_AS_IS;
	public static final int priceViewWithTax = PRICE_VIEW_WITH_IVA;
	public static final int priceViewWithoutTax = PRICE_VIEW_NO_IVA;
	public static int printerSetting = 2086;	// document type under which the payment printer is kept
	public static String purchaseSettings = "";
	public static reutil.Impresora purchasesPrinter = new reutil.Impresora();
	public static int quantityDecimals = QUANTITY_DECIMALS;
	public static final int quantityFormat = QUANTITY_DECIMALS;
	public static final int quantityType = QUANTITY_DECIMALS;
	public static java.awt.image.BufferedImage quoteBottomLogo;
	public static java.awt.image.BufferedImage quoteCenterLogo;
	public static java.awt.image.BufferedImage quoteTopLogo;
	public static Vector reportFormats = new Vector();
	public static String reportHeaders = "";
	public static java.awt.image.BufferedImage reportLogo;
	public static final int resultLimit = PRODUCT_LIMIT;
	public static String returnSettings = "";
	public static final int returnVoucher = ENTRY_VOUCHER;
	public static String returnVoucherConfig = "";
	public static String roomDetail = "";
	public static int roundingMode;
	public static reutil.Impresora salesPrinter = new reutil.Impresora();
	public static ClientSettings settings;
	public static String settlementCode = "";
	public static java.awt.image.BufferedImage sideImage1;
	public static java.awt.image.BufferedImage sideImage2;
	public static java.awt.image.BufferedImage sideImage3;
	public static java.awt.image.BufferedImage sideImage4;
	public static java.awt.image.BufferedImage sideImage5;
	public static java.awt.image.BufferedImage sideImage6;
	public static final int sinIva = SIN_IVA;
	public static final int startPage = 0;
	public static int statusActive = 1;
	public static int statusBoth = 2;
	public static final int statusInactive = STATUS_INACTIVE;
	public static java.awt.image.BufferedImage[] supplierLogos;
	public static Vector taggedTypes = new Vector();
	public static Vector taxList = new Vector();
	public static int taxMode;
	public static Vector taxRate = new Vector();
	public static final int ticketDispatch = DISPATCH_GUIDE;
	public static final int tipoLogoDefault = 1;
	public static final int tipoNotaVenta = NOTA_VENTA;
	public static BankAccount transferAccount;
	public static String types = "";
	public static String userName = "";
	public static String warehouseScope = "";
	public static boolean warningEnabled;
	public static java.awt.image.BufferedImage watermark;
	public static java.awt.image.BufferedImage workOrderLogo;

	public static String abreviatura(int value) {
		return prefixOfType(value);
	}

	/** An invoice can be an advance invoice (printed with its gloss as the only line while it has no advances). */
	public static boolean admiteAdelanto(int value) {
		return invoiceType(value);
	}

	/** The notes can void the document they refer to (the printed note then names it); a cancelled note keeps its tax choice. */
	public static boolean admiteAnulacion(int value) {
		return creditNoteType(value) || debitNoteType(value);
	}

	/** The currency (Util.MONEDA_*) of a document; pesos for documents without one. */
	public static int amountFormatOf(Object value) {
		if (value instanceof Invoice) return ((Invoice) value).currency;
		if (value instanceof Quote) return ((Quote) value).currency;
		if (value instanceof NotaVenta) return ((NotaVenta) value).currency;
		if (value instanceof WorkOrder5) return ((WorkOrder5) value).currency;
		return reutil.Util.MONEDA_PESOS;
	}

	/** The country (1 Chile, 2 Peru, 3 Mexico, 4 Colombia) whose tax id rules the program applies. */
	public static void applyCountry(int value) {
		reutil.Util.pais = value;
	}

	/** The printer that prints a document type's queued documents; null while none is assigned (the user then picks one). */
	public static reutil.Impresora defaultAssignee(int value) {
		reutil.Impresora p = typePrinters.get(value);
		return p == null || p.id == 0 ? null : p;
	}

	/** The name of a type given by its code; any other text (a guide's referenced documents) as it is. */
	public static String describe(String value) {
		return codeOf(value) == -1 ? value : nameOfType(codeOf(value));
	}

	public static String describe(int value) {
		return nameOfType(value);
	}

	/** The references of a document, one after another as "type number" (the type by its prefix when it is a document type code). */
	public static String describeReferences(Vector value) {
		String s = "";
		for (Object o : value) {
			String tipo = "", numero = "";
			if (o instanceof Anulacion) {
				Anulacion a = (Anulacion) o;
				tipo = a.docTypeCode.length() > 0 ? a.docTypeCode : a.documentCode.length() > 0 ? a.documentCode : a.type;
				numero = a.number.length() > 0 ? a.number : a.folio.length() > 0 ? a.folio : "" + a.numero;
			} else if (o instanceof CreditNote) {
				tipo = "" + ((CreditNote) o).type;
				numero = "" + ((CreditNote) o).number;
			} else if (o instanceof DocRef) {
				tipo = "" + ((DocRef) o).type;
				numero = "" + ((DocRef) o).number;
			}
			s += (s.length() == 0 ? "" : ", ") + (codeOf(tipo) > 0 ? prefixOfType(codeOf(tipo)) : tipo) + " " + numero;
		}
		return s;
	}

	public static String[] descriptionsOf(int[] value) {
		String[] r = new String[value.length];
		for (int i = 0; i < value.length; i++) r[i] = prefixOfType(value[i]);
		return r;
	}

	public static String displayName(int value) {
		return nameOfType(value);
	}

	public static String docTypeName(int value) {
		return nameOfType(value);
	}

	public static String documentName(int value) {
		return nameOfType(value);
	}

	public static String documentTypeName(int value) {
		return nameOfType(value);
	}

	public static boolean esBoleta(int value) {
		return receiptType(value);
	}

	public static boolean esBoletaHonorarios(int value) {
		return value == 1016 || value == 1017;
	}

	public static boolean esElectronico(int value) {
		return electronicType(value);
	}

	public static boolean esFactura(int value) {
		return invoiceType(value) || esFacturaCompra(value);
	}

	public static boolean esFacturaCompra(int value) {
		return value == 45 || value == 46;
	}

	public static boolean esGuiaDespacho(int value) {
		return guideType(value);
	}

	public static boolean esNota(int value) {
		return creditNoteType(value) || debitNoteType(value);
	}

	public static boolean esNotaCredito(int value) {
		return creditNoteType(value);
	}

	public static boolean esNotaDebito(int value) {
		return debitNoteType(value);
	}

	/** The purchase invoices (45, 46) are issued by the company itself: their number is its own, so they are found without a supplier. */
	public static boolean esSinProveedor(int value) {
		return esFacturaCompra(value);
	}

	public static boolean esTipoValido(int value) {
		return indexOf(value) >= 0;
	}

	public static String getAbbreviation(int value) {
		return prefixOfType(value);
	}

	public static String[] getDescriptions(int[] value) {
		String[] r = new String[value.length];
		for (int i = 0; i < value.length; i++) r[i] = prefixOfType(value[i]);
		return r;
	}

	public static String getDocumentName(int value) {
		return nameOfType(value);
	}

	public static String getFullName(int value) {
		return nameOfType(value);
	}

	public static String getLabel(int value) {
		return nameOfType(value);
	}

	public static String getName(int value) {
		return nameOfType(value);
	}

	public static String getName(String value) {
		return nameOfType(codeOf(value));
	}

	public static String[] getNames(int[] value) {
		String[] r = new String[value.length];
		for (int i = 0; i < value.length; i++) r[i] = nameOfType(value[i]);
		return r;
	}

	public static String getNombre(int value) {
		return nameOfType(value);
	}

	public static String getPrefix(int value) {
		return prefixOfType(value);
	}

	/** Printer settings of a document type; a blank profile until one is assigned. */
	public static reutil.Impresora getPrinter(int value) {
		reutil.Impresora p = typePrinters.get(value);
		if (p == null) {
			p = new reutil.Impresora();
			typePrinters.put(value, p);
		}
		return p;
	}

	/** Name of the printer assigned to a document type, null when none is (the print dialog then offers any). */
	public static String getPrinterName(int value) {
		String nombre = getPrinter(value).nombre;
		return nombre.length() == 0 ? null : nombre;
	}

	public static String getShortName(int value) {
		return prefixOfType(value);
	}

	public static String getSigla(int value) {
		return prefixOfType(value);
	}

	public static String getTypeName(int value) {
		return nameOfType(value);
	}

	/** Documents issued to a client (invoices, notes, guides, sales notes, quotes, work orders, credit-note requests), and in the sales book the
	 *  Factura-de-Compra a client issues us (numbered by its client: found with it); a boleta needs none. */
	public static boolean hasClient(int value) {
		return invoiceType(value) || creditNoteType(value) || debitNoteType(value) || guideType(value) || value == NOTA_VENTA
			|| value == COTIZACION || value == ORDEN_TRABAJO || value == CREDIT_NOTE_REQUEST || isWithholding(value);
	}

	/** On an exempt type every line is exempt: the tax choice of a line is fixed. */
	public static boolean hasFixedTax(int value) {
		return exemptType(value);
	}

	/** The notes and credit-note requests correct amounts of another document: their prices are free of the sales price permissions (853, 854). */
	public static boolean hasFreePricing(int value) {
		return creditNoteType(value) || debitNoteType(value) || value == CREDIT_NOTE_REQUEST;
	}

	/** Credit notes are kept with negative amounts; the books report them positive. */
	public static boolean hasNegativeAmounts(int value) {
		return creditNoteType(value);
	}

	/** Electronic documents are sent to their receiver, who acknowledges them. */
	public static boolean hasReceiverDelivery(int value) {
		return electronicType(value);
	}

	/** An invoice line needs a price: a zero price shows blank until one is typed. */
	public static boolean hidesZeroPrice(int value) {
		return invoiceType(value) || esFacturaCompra(value);
	}

	/** A stock voucher that comes from another of the program's own documents (a transfer, a sales note, ...) is revised through that document, not on its own. */
	public static boolean impideRevision(int value) {
		return isInternalType(value);
	}

	/** Sales notes wait for approval (a sales request) when they pass the credit or price limits. */
	public static boolean isApprovable(int value) {
		return value == NOTA_VENTA;
	}

	/** Besides invoices, boletas also bill dispatch guides. */
	public static boolean isBillable(int value) {
		return receiptType(value);
	}

	public static boolean isCreditNote(int value) {
		return creditNoteType(value);
	}

	public static boolean isDebitNote(int value) {
		return debitNoteType(value);
	}

	public static boolean isDebitNoteType(int value) {
		return debitNoteType(value);
	}

	public static boolean isDeliveryDocument(int value) {
		return guideType(value);
	}

	public static boolean isDeliveryType(int value) {
		return guideType(value);
	}

	/** A credit-note request returns a direct sale: its quantities are capped at the sold line. */
	public static boolean isDirectSale(int value) {
		return value == CREDIT_NOTE_REQUEST;
	}

	/** Tipos propios del programa (nota de venta 1001, cotización 1002, ...), que no tienen código del SII. */
	public static boolean isInternalType(int value) {
		return value >= 1000;
	}

	public static boolean isDispatchGuide(int value) {
		return guideType(value);
	}

	/** Purchase documents whose line products can be corrected: the supplier's invoices, notes and guides, and the company's own purchase documents. */
	/** Purchase documents whose line products can be corrected: the supplier's invoices, notes and guides, and the company's own purchase documents. */
	public static boolean isEditable(int value) {
		return isSupplierDocument(value) || purchaseType(value);
	}

	public static boolean isElectronic(int value) {
		return electronicType(value);
	}

	public static boolean isElectronic(Object a0, int a1) {
		return electronicType(a1);
	}

	public static boolean isExempt(int value) {
		return exemptType(value);
	}

	public static boolean isExemptDocument(int value) {
		return exemptType(value);
	}

	public static boolean isExemptType(int value) {
		return exemptType(value);
	}

	public static boolean isInvoice(int value) {
		return invoiceType(value);
	}

	public static boolean isInvoiceKind(int value) {
		return invoiceType(value);
	}

	public static boolean isInvoiceType(int value) {
		return invoiceType(value);
	}

	public static boolean isInvoiceVariant(int value) {
		return invoiceType(value);
	}

	/** Quotes take lines with measures (width x height, area). */
	public static boolean isItemDocument(Object value) {
		return value instanceof Quote;
	}

	public static boolean isNota(int value) {
		return creditNoteType(value) || debitNoteType(value);
	}

	public static boolean isNote(int value) {
		return creditNoteType(value) || debitNoteType(value);
	}

	public static boolean isNoteType(int value) {
		return creditNoteType(value) || debitNoteType(value);
	}

	public static boolean isPurchase(int value) {
		return purchaseType(value);
	}

	public static boolean isPurchaseDocument(int value) {
		return purchaseType(value);
	}

	public static boolean isPurchaseInvoice(int value) {
		return value == 45 || value == 46;
	}

	public static boolean isPurchaseOrder(int value) {
		return value == 801;
	}

	public static boolean isQuotation(int value) {
		return value == 1002;
	}

	public static boolean isQuotationRequest(int value) {
		return value == 1004;
	}

	public static boolean isQuote(int value) {
		return value == 1002;
	}

	public static boolean isReceipt(int value) {
		return receiptType(value);
	}

	/** The documents a dispatch guide prints as its references: the order, sales note, quote or work order it comes from. */
	public static boolean isReferenceType(int value) {
		return value == ORDEN_COMPRA || value == NOTA_VENTA || value == COTIZACION || value == ORDEN_TRABAJO;
	}

	/** A debit note charges on lines of the document it refers to: their quantities cap its own. */
	public static boolean isRequiresDetail(int value) {
		return debitNoteType(value);
	}

	/** Credit notes return goods: their stock goes the other way. */
	public static boolean isReturnType(int value) {
		return creditNoteType(value);
	}

	public static boolean isSale(int value) {
		return invoiceType(value) || receiptType(value) || value == 1001;
	}

	public static boolean isSaleDocument(int value) {
		return invoiceType(value) || receiptType(value) || value == 1001;
	}

	public static boolean isSalesNote(int value) {
		return value == 1001;
	}

	/** The sales documents that lines are taken from (the source of a note's lines). */
	public static boolean isSource(int value) {
		return invoiceType(value) || receiptType(value) || guideType(value);
	}

	/** Boletas have no client of their own: they are found by number and type alone. */
	public static boolean isStandaloneType(int value) {
		return receiptType(value);
	}

	/** The stock vouchers (entry, exit, transfer, adjustment), read through CatalogService.getStockDocument. */
	public static boolean isStock(int value) {
		return value >= ENTRY_VOUCHER && value <= ADJUSTMENT_VOUCHER || value == STOCK_VOUCHER;
	}

	/** Documents issued by a supplier, found by their number and the supplier. */
	public static boolean isSupplierDocument(int value) {
		return invoiceType(value) || creditNoteType(value) || debitNoteType(value) || guideType(value);
	}

	/** The types the program sends online to the SII (all its electronic types): the server numbers them from their folios and their date stays fixed. */
	public static boolean isSupportedOnline(Object a0, int a1) {
		return electronicType(a1);
	}

	public static boolean isTaxExempt(int value) {
		return exemptType(value);
	}

	/** Dispatch guides can move goods between warehouses (a transfer). */
	public static boolean isTransferType(int value) {
		return guideType(value);
	}

	public static boolean isVenta(int value) {
		return invoiceType(value) || receiptType(value) || value == 1001;
	}

	public static boolean isWithholding(int value) {
		return value == 45 || value == 46;
	}

	public static String label(int value) {
		return nameOfType(value);
	}

	/**
	 * Reads the company's settings from the server: the windows then take DocumentTypes.settings (as others set it themselves). The payment
	 * windows of sales call it, with their options (Opciones sobre Pagos de Venta, "...V"): whether to offer printing the payment's voucher; those of
	 * purchases call loadPurchases, with theirs ("...C"). Both give the cash account a supplier's cash payment takes (origenCajaPorDefectoC: 1 caja,
	 * 2 caja chica) and the required fields of the cheque and vale vista windows (loadPaymentRules).
	 */
	public static void load() throws Exception {
		load("V");
	}

	public static void loadPurchases() throws Exception {
		load("C");
	}

	private static void load(String kind) throws Exception {
		reutil.Usuario id = facturacion.app.AppContext.Session;
		settings = facturacion.app.AppContext.CatalogService.getSettings(id);
		settings.printEnabled = settings.printPayments = settings.showPrintOptions = option("imprimirComprobantePago" + kind);
		int origin = facturacion.app.AppContext.CatalogService.getDefaultCashOrigin(id);
		settings.cashAccount = settings.defaultAccount = origin == CashBox.MAIN ? facturacion.app.AppContext.DataAccess.findCashAccount(id)
				: origin == CashBox.SMALL ? facturacion.app.AppContext.DataAccess.findPettyCashAccount(id) : null;
		loadPaymentRules();
	}

	/** The required fields of the customer's cheque and vale vista (sales) and of our own cheque and vale vista (purchases); read at login too. */
	public static void loadPaymentRules() throws Exception {
		chequeRules.numberRequired = option("nChequeObligV");
		chequeRules.accountRequired = option("cuentaChequeObligV");
		chequeRules.plazaRequired = option("plazaChequeOblig");
		bankDraft.numberRequired = option("nValeVistaObligV");
		ownChequeRules.accountRequired = option("nChequeObligC"); // ChequeAccountDialog requires the number under this name
		accountDraft.numberRequired = option("nValeVistaObligC");
	}

	private static boolean option(String name) throws Exception {
		return facturacion.app.AppContext.CatalogService.getIntOption(facturacion.app.AppContext.Session, name) == 1;
	}

	/**
	 * Read at login: the company as the issuer of its documents (its data and SII resolutions; issuer and company
	 * are one record), the price list that a product search takes when its window gives none (the first active one) and the
	 * fee receipts' retention rate.
	 */
	public static void loadCompany() throws Exception {
		reutil.Usuario id = facturacion.app.AppContext.Session;
		reutil.Empresa e = facturacion.app.AppContext.DataAccess.getEmpresa(id);
		Issuer i = new Issuer();
		i.rut = i.taxId = e.rut;
		i.name = i.businessName = e.nombre;
		i.activity = e.giro;
		i.address = e.direccion;
		i.phone = e.fono1;
		i.comunaId = e.idComuna;
		i.city = facturacion.app.AppContext.DataAccess.getCommuneName(id, e.idComuna);
		i.invoiceResolution = i.resolutionDate = e.fechaResolFE;
		i.invoiceResolutionNumber = i.resolutionNumber = (int) e.nResolFE;
		i.receiptResolution = e.fechaResolucionBoleta;
		i.receiptResolutionNumber = (int) e.nroResolucionBoleta;
		i.legalRepRut = i.senderRut = e.rutRepLegal;	// the RUT of the certificate that signs and sends
		issuer = company = i;
		DefaultPriceList = facturacion.app.AppContext.DataAccess.loadPriceList(id, false);
		if (DefaultPriceList == null) DefaultPriceList = new PriceList();
		honorariosRate = facturacion.app.AppContext.CatalogService.getHonorariosRate(id);
		ivaRate = facturacion.app.AppContext.CatalogService.getIvaRate(id); // the VAT the price windows add (CostMarginDialog, PriceDeltaDialog)
	}

	public static String name(int value) {
		return nameOfType(value);
	}

	public static String nameOf(int value) {
		return nameOfType(value);
	}

	public static String[] namesOf(int[] value) {
		String[] r = new String[value.length];
		for (int i = 0; i < value.length; i++) r[i] = nameOfType(value[i]);
		return r;
	}

	public static String nombre(int value) {
		return nameOfType(value);
	}

	public static String nombreDocumento(int value) {
		return nameOfType(value);
	}

	/** A dispatch guide's printed form leaves out the unit price. */
	public static boolean ocultaPrecio(int value) {
		return guideType(value);
	}

	/** Related documents that the sales note and work order windows link by hand (quote, guide, invoice, boleta) and so can unlink. */
	public static boolean permiteQuitar(int value) {
		return value == COTIZACION || guideType(value) || invoiceType(value) || receiptType(value);
	}

	public static String prefijo(int value) {
		return prefixOfType(value);
	}

	public static String prefix(int value) {
		return prefixOfType(value);
	}

	public static String prefix(String value) {
		return prefixOfType(codeOf(value));
	}

	public static String prefixOf(int value) {
		return prefixOfType(value);
	}

	/** Reads again the active products that the product pickers take from memory while the cache is on. */
	public static void refreshCache() throws Exception {
		if (cacheEnabled) cachedProducts = facturacion.app.AppContext.CatalogService.searchProducts(facturacion.app.AppContext.Session,
				defaultBranch.id, STATUS_ACTIVE, false, false, false, DefaultPriceList.id, "", -1, -1);
	}

	/** Reads again the active clients that the client picker takes from memory while the cache is on. */
	public static void refreshClientCache() throws Exception {
		if (clientCacheEnabled) cachedClients = facturacion.app.AppContext.DataAccess.searchClients(facturacion.app.AppContext.Session, statusActive, "", false);
	}

	/** Credit notes report the VAT of notes issued out of term (TotIVAFueraPlazo) in the sales book. */
	public static boolean reportsLateVat(int value) {
		return creditNoteType(value);
	}

	/** The documents that take stock out save their lines' serial numbers at once. */
	public static boolean savesSerials(int value) {
		return invoiceType(value) || receiptType(value) || guideType(value);
	}

	public static String shortName(int value) {
		return prefixOfType(value);
	}

	/** An electronic settlement (43) lists each commission and charge with its description. */
	public static boolean showsLineDescriptions(int value) {
		return value == ELECTRONIC_SETTLEMENT_INVOICE;
	}

	public static boolean tieneCedible(int value) {
		return electronicType(value) && (invoiceType(value) || guideType(value));
	}

	public static String titulo(int value) {
		return nameOfType(value);
	}

	public static String typeLabel(int value) {
		return nameOfType(value);
	}

	public static String typeName(int value) {
		return nameOfType(value);
	}

	/** Electronic boletas print with the secondary print configuration. */
	public static boolean usaConfigSecundaria(int value) {
		return value == BOLETA_ELECTRONICA || value == BOLETA_EXENTA_ELECTRONICA;
	}

	/** The company's own purchase documents correct their lines on the server like approved invoices. */
	public static boolean usesAlternateCorrection(int value) {
		return purchaseType(value);
	}

	/** Exempt invoices print on the alternate invoice layout. */
	public static boolean usesAlternateLayout(int value) {
		return exemptType(value) && invoiceType(value);
	}

	/** On an exempt type a new free line starts exempt. */
	public static boolean usesInventory(int value) {
		return exemptType(value);
	}

	/** Settlements print on the alternate template; every other invoice on the main one. */
	public static boolean usesMainTemplate(int value) {
		return value != SETTLEMENT && value != SETTLEMENT_INVOICE && value != ELECTRONIC_SETTLEMENT_INVOICE;
	}

	/** Purchase invoices (issued by the company) print on the standard layout. */
	public static boolean usesStandardLayout(int value) {
		return esFacturaCompra(value);
	}

	// Tax document type codes of the Chilean tax service (30 invoice ... 61 electronic credit note) and the
	// program's own documents (1001 on), with their names and prefixes (the consumption and return vouchers, and the expense's voucher, by
	// the names their windows give them).
	public static final int[] CODES = {30, 32, 33, 34, 35, 38, 39, 41, 40, 43, 45, 46, 48, 50, 52, 55, 56, 60, 61,
		101, 104, 106, 110, 111, 112, 801, 914, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012,
		1013, 1014, 1015, 1016, 1017, 1018, 1019, 2068, 1020, 1026, 1028, SETTLEMENT};
	private static final String[] NAMES = {"Factura", "Factura Exenta", "Factura Electrónica", "Factura Exenta Electrónica",
		"Boleta", "Boleta Exenta", "Boleta Electrónica", "Boleta Exenta Electrónica", "Liquidación Factura",
		"Liquidación Factura Electrónica", "Factura de Compra", "Factura de Compra Electrónica",
		"Comprobante de Pago Electrónico", "Guía de Despacho", "Guía de Despacho Electrónica", "Nota de Débito",
		"Nota de Débito Electrónica", "Nota de Crédito", "Nota de Crédito Electrónica", "Factura de Exportación",
		"Nota de Débito de Exportación", "Nota de Crédito de Exportación", "Factura de Exportación Electrónica",
		"Nota de Débito de Exportación Electrónica", "Nota de Crédito de Exportación Electrónica", "Orden de Compra",
		"Declaración de Ingreso", "Nota de Venta", "Cotización", "Orden de Trabajo", "Solicitud de Cotización",
		"Orden de Despacho", "Vale de Entrada", "Vale de Salida", "Vale de Traspaso", "Vale de Ajuste", "Toma de Inventario",
		"Solicitud de Nota de Crédito", "Adelanto", "Recibo de Caja", "Comprobante de Tarjeta", "Recibo Manual",
		"Boleta de Honorarios", "Boleta de Honorarios Electrónica", "Guía de Recepción de Pasajero", "Guía de Recepción de Lencería", "Solicitud de Registro de Factura", "Vale de Consumo", "Vale", "Vale de Devolución", "Liquidación"};
	private static final String[] PREFIXES = {"FAC", "FEX", "FE", "FEE", "BOL", "BEX", "BE", "BEE", "LF", "LFE", "FC", "FCE",
		"CPE", "GD", "GDE", "ND", "NDE", "NC", "NCE", "FEXP", "NDEXP", "NCEXP", "FEXPE", "NDEXPE", "NCEXPE", "OC", "DIN",
		"NV", "COT", "OT", "SC", "OD", "VE", "VS", "VT", "VA", "TI", "SNC", "ADE", "RC", "CT", "RM", "BH", "BHE", "GRP", "GRL", "SRF", "Vale de Consumo", "Vale", "Vale de Devolución", "LIQ"};

	private static int indexOf(int type) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == type) return i;
		}
		return -1;
	}

	private static String nameOfType(int type) {
		int i = indexOf(type);
		return i < 0 ? "Documento " + type : NAMES[i];
	}

	private static String prefixOfType(int type) {
		int i = indexOf(type);
		return i < 0 ? String.valueOf(type) : PREFIXES[i];
	}

	private static boolean electronicType(int type) {
		return type == 33 || type == 34 || type == 39 || type == 41 || type == 43 || type == 46 || type == 48 || type == 52
			|| type == 56 || type == 61 || type == 110 || type == 111 || type == 112 || type == 1017;
	}

	private static boolean invoiceType(int type) {
		return type == 30 || type == 32 || type == 33 || type == 34 || type == 40 || type == 43 || type == 101 || type == 110;
	}

	private static boolean exemptType(int type) {
		return type == 32 || type == 34 || type == 38 || type == 41 || type == 101 || type == 110;
	}

	private static boolean receiptType(int type) {
		return type == 35 || type == 38 || type == 39 || type == 41 || type == 48;
	}

	private static boolean creditNoteType(int type) {
		return type == 60 || type == 61 || type == 106 || type == 112;
	}

	private static boolean debitNoteType(int type) {
		return type == 55 || type == 56 || type == 104 || type == 111;
	}

	private static boolean guideType(int type) {
		return type == 50 || type == 52;
	}

	private static boolean purchaseType(int type) {
		return type == 45 || type == 46 || type == 801 || type == 914;
	}

	private static int codeOf(String type) {
		try {
			return Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
