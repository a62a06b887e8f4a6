package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DocumentTypes implements Serializable {
	public static final int ACTIVE = 1;
	public static final int ACTIVOS = 2;
	public static final int ADJUSTMENT = 3;
	public static final int ADJUSTMENT_VOUCHER = 4;
	public static final int ADJUSTMENT_VOUCHER_TYPE = 5;
	public static final int ADVANCE = 6;
	public static final int ALL = 7;
	public static final int ALTERNATE = 8;
	public static final int AMBOS = 9;
	public static final int AMOUNT_DECIMALS = 10;
	public static final int AS_IS = 11;
	public static final int BACKGROUND_IMAGE = 12;
	public static final int BOLETA = 13;
	public static final int BOLETA_AFECTA = 14;
	public static final int BOLETA_ELECTRONICA = 15;
	public static final int BOLETA_EXENTA = 16;
	public static final int BOLETA_EXENTA_ELECT = 17;
	public static final int BOLETA_EXENTA_ELECTRONICA = 18;
	public static final int BOLETA_HONORARIOS = 19;
	public static final int BOLETA_HONORARIOS_ELECTRONICA = 20;
	public static final int BOLETA_IVA_INC = 21;
	public static final int BOLETA_IVA_INC_ELECT = 22;
	public static final int BOTH = 23;
	public static final int BOTH_PRICES = 24;
	public static final int BULK_REFERENCE_TYPE = 25;
	public static final int CANTIDAD_DECIMALES = 26;
	public static final int CARD_RECEIPT = 27;
	public static final int CASH_RECEIPT = 28;
	public static final int CLIENT_LINKED_TYPE = 29;
	public static final int CONTACT = 30;
	public static final int CON_IVA = 31;
	public static final int COST_AVERAGE = 32;
	public static final int COST_CORRECTION_VOUCHER = 33;
	public static final int COST_DECIMALS = 34;
	public static final int COST_MANUAL = 35;
	public static final int COST_REFERENCE = 36;
	public static final int COST_REPORT = 37;
	public static final int COTIZACION = 38;
	public static final int CREDIT_ALERT = 39;
	public static final int CREDIT_DETAIL_ON_CLIENT = 40;
	public static final int CREDIT_DETAIL_ON_EXCEED = 41;
	public static final int CREDIT_HOLD = 42;
	public static final int CREDIT_MODE_ALERT = 43;
	public static final int CREDIT_MODE_WINDOW = 44;
	public static final int CREDIT_NOTE = 45;
	public static final int CREDIT_NOTE_REQUEST = 46;
	public static final int CREDIT_NOTE_TYPE = 47;
	public static final int CREDIT_TYPE = 48;
	public static final int DEBIT_NOTE = 49;
	public static final int DECIMALES_CANTIDAD = 50;
	public static final int DECIMALES_PRECIO = 51;
	public static final int DEFAULT = 52;
	public static final int DEFAULT_ASSIGNEE_TYPES = 53;
	public static final int DEFAULT_CURRENCY = 54;
	public static final int DEFAULT_TAX_RATE = 55;
	public static final int DESPATCH_GUIDE = 56;
	public static final int DETAIL_EDIT = 57;
	public static final int DETALLE_HABITACION = 58;
	public static final int DIN = 59;
	public static final int DIN_TYPE_FIFTH = 60;
	public static final int DIN_TYPE_FIRST = 61;
	public static final int DIN_TYPE_FOURTH = 62;
	public static final int DIN_TYPE_SECOND = 63;
	public static final int DIN_TYPE_SIXTH = 64;
	public static final int DIN_TYPE_THIRD = 65;
	public static final int DISPATCH_GUIDE = 66;
	public static final int DISPATCH_ORDER = 67;
	public static final int DOC_TYPE_01 = 68;
	public static final int DOC_TYPE_02 = 69;
	public static final int DOC_TYPE_03 = 70;
	public static final int DOC_TYPE_04 = 71;
	public static final int DOC_TYPE_05 = 72;
	public static final int DOC_TYPE_06 = 73;
	public static final int DOC_TYPE_07 = 74;
	public static final int DOC_TYPE_08 = 75;
	public static final int DOC_TYPE_09 = 76;
	public static final int DOC_TYPE_10 = 77;
	public static final int DOC_TYPE_11 = 78;
	public static final int DOC_TYPE_12 = 79;
	public static final int DOC_TYPE_13 = 80;
	public static final int DOC_TYPE_14 = 81;
	public static final int DOC_TYPE_15 = 82;
	public static final int DOC_TYPE_16 = 83;
	public static final int ELECTRONICA = 84;
	public static final int ELECTRONIC_CREDIT_NOTE = 85;
	public static final int ELECTRONIC_DEBIT_NOTE = 86;
	public static final int ELECTRONIC_DESPATCH_GUIDE = 87;
	public static final int ELECTRONIC_DISPATCH_GUIDE = 88;
	public static final int ELECTRONIC_EXEMPT_INVOICE = 89;
	public static final int ELECTRONIC_EXEMPT_RECEIPT = 90;
	public static final int ELECTRONIC_EXPORT_CREDIT_NOTE = 91;
	public static final int ELECTRONIC_EXPORT_DEBIT_NOTE = 92;
	public static final int ELECTRONIC_EXPORT_INVOICE = 93;
	public static final int ELECTRONIC_FEE_RECEIPT = 94;
	public static final int ELECTRONIC_GUIDE = 95;
	public static final int ELECTRONIC_INVOICE = 96;
	public static final int ELECTRONIC_PAYMENT_VOUCHER = 97;
	public static final int ELECTRONIC_PURCHASE_INVOICE = 98;
	public static final int ELECTRONIC_RECEIPT = 99;
	public static final int ELECTRONIC_SETTLEMENT_INVOICE = 100;
	public static final int ELECTRONIC_TYPE = 101;
	public static final int ELECTRONIC_VAT_RECEIPT = 102;
	public static final int EMISION_CON_IVA = 103;
	public static final int ENTRY_VOUCHER = 104;
	public static final int ESTADO_ACTIVAS = 105;
	public static final int ESTADO_ACTIVOS = 106;
	public static final int ESTADO_AMBOS = 107;
	public static final int ESTADO_INACTIVAS = 108;
	public static final int ESTADO_INACTIVOS = 109;
	public static final int EXEMPT_ELECTRONIC_INVOICE = 110;
	public static final int EXEMPT_INVOICE = 111;
	public static final int EXEMPT_RECEIPT = 112;
	public static final int EXEMPT_RECEIPT_PAGE = 113;
	public static final int EXEMPT_TICKET = 114;
	public static final int EXIT_VOUCHER = 115;
	public static final int EXPENSE_PRINTER = 116;
	public static final int EXPORTACION = 117;
	public static final int EXPORT_CREDIT_NOTE = 118;
	public static final int EXPORT_DEBIT_NOTE = 119;
	public static final int EXPORT_ELECTRONICA = 120;
	public static final int EXPORT_INVOICE = 121;
	public static final int FACTURA = 122;
	public static final int FACTURA_COMPRA = 123;
	public static final int FACTURA_COMPRA_ELECTRONICA = 124;
	public static final int FACTURA_ELECTRONICA = 125;
	public static final int FACTURA_EXENTA = 126;
	public static final int FACTURA_EXENTA_ELECTRONICA = 127;
	public static final int FEE_RECEIPT = 128;
	public static final int FILTER_ACTIVE = 129;
	public static final int FILTER_BOTH = 130;
	public static final int FILTER_INACTIVE = 131;
	public static final int FOLIO_TYPE_1 = 132;
	public static final int FOLIO_TYPE_10 = 133;
	public static final int FOLIO_TYPE_2 = 134;
	public static final int FOLIO_TYPE_3 = 135;
	public static final int FOLIO_TYPE_4 = 136;
	public static final int FOLIO_TYPE_5 = 137;
	public static final int FOLIO_TYPE_6 = 138;
	public static final int FOLIO_TYPE_7 = 139;
	public static final int FOLIO_TYPE_8 = 140;
	public static final int FOLIO_TYPE_9 = 141;
	public static final int FORMATO_CANTIDAD = 142;
	public static final int GROSS = 143;
	public static final int GROSS_BASE = 144;
	public static final int GROSS_PRICED = 145;
	public static final int GROUPED_REFERENCE_TYPE = 146;
	public static final int GUEST_RECEPTION_GUIDE = 147;
	public static final int GUIA = 148;
	public static final int GUIA_ELECTRONICA = 149;
	public static final int GUIDE = 150;
	public static final int IMAGE_TYPE = 151;
	public static final int IMPORT_DECLARATION = 152;
	public static final int INACTIVE = 153;
	public static final int INACTIVOS = 154;
	public static final int INITIAL_DOCUMENT_TYPE = 155;
	public static final int INVENTORY_COUNT = 156;
	public static final int INVOICE = 157;
	public static final int INVOICE_EXEMPT = 158;
	public static final int INVOICE_EXEMPT_ELECTRONIC = 159;
	public static final int INVOICE_EXPORT = 160;
	public static final int INVOICE_EXPORT_ELECTRONIC = 161;
	public static final int INVOICE_IVA = 162;
	public static final int INVOICE_IVA_ELECTRONIC = 163;
	public static final int LINEN_RECEPTION_GUIDE = 164;
	public static final int LINGERIE_RECEPTION_GUIDE = 165;
	public static final int LINGERIE_TYPE = 166;
	public static final String M = "M";
	public static final int MANUAL_RECEIPT = 168;
	public static final int MAX_DECIMALES_CANTIDAD = 169;
	public static final int MAX_DECIMALES_PRECIO = 170;
	public static final int MAX_DECIMALS = 171;
	public static final int MAX_PRICE_DECIMALS = 172;
	public static final int MAX_QUANTITY = 173;
	public static final int MAX_QUANTITY_DECIMALS = 174;
	public static final int MIN_COST = 175;
	public static final int MONTO_MAXIMO = 176;
	public static final int NET = 177;
	public static final int NET_BASE = 178;
	public static final int NET_PRICED = 179;
	public static final int NONE = 180;
	public static final int NORMAL = 181;
	public static final int NORMAL_GUIDE = 182;
	public static final int NORMAL_TYPE = 183;
	public static final int NOTA_CREDITO = 184;
	public static final int NOTA_CREDITO_ELECTRONICA = 185;
	public static final int NOTA_DEBITO = 186;
	public static final int NOTA_DEBITO_ELECTRONICA = 187;
	public static final int NOTA_VENTA = 188;
	public static final int ORDEN_COMPRA = 189;
	public static final int ORDEN_TRABAJO = 190;
	public static final int ORDER_TYPE = 191;
	public static final int OT = 192;
	public static final int OTG = 193;
	public static final String OTHER = "OTHER";
	public static final int OTRO = 195;
	public static final String PAPER_GUIDE = "PAPER_GUIDE";
	public static final int PASSENGER_RECEPTION_GUIDE = 197;
	public static final int PRECIO_CON_IVA = 198;
	public static final int PRECIO_SIN_IVA = 199;
	public static final int PREVIEW_BACKGROUND = 200;
	public static final int PREVIEW_ZOOM = 201;
	public static final int PRICES_AS_IS = 202;
	public static final int PRICES_BOTH = 203;
	public static final int PRICES_GROSS = 204;
	public static final int PRICES_NET = 205;
	public static final int PRICES_WITHOUT_TAX = 206;
	public static final int PRICES_WITHOUT_VAT = 207;
	public static final int PRICES_WITH_IVA = 208;
	public static final int PRICES_WITH_TAX = 209;
	public static final int PRICES_WITH_VAT = 210;
	public static final int PRICES_WITH_VAT_MODE = 211;
	public static final int PRICE_AS_IS = 212;
	public static final int PRICE_BOTH = 213;
	public static final int PRICE_DECIMALS = 214;
	public static final int PRICE_LIST_TYPE = 215;
	public static final int PRICE_MODE_BOTH = 216;
	public static final int PRICE_MODE_GROSS = 217;
	public static final int PRICE_MODE_NET = 218;
	public static final int PRICE_NET = 219;
	public static final int PRICE_VIEW_AS_IS = 220;
	public static final int PRICE_VIEW_NO_IVA = 221;
	public static final int PRICE_VIEW_WITH_IVA = 222;
	public static final int PRICE_WITHOUT_IVA = 223;
	public static final int PRICE_WITHOUT_TAX = 224;
	public static final int PRICE_WITHOUT_VAT = 225;
	public static final int PRICE_WITH_IVA = 226;
	public static final int PRICE_WITH_TAX = 227;
	public static final int PRICE_WITH_VAT = 228;
	public static final int PRINT_DIALOG_OPTION = 229;
	public static final int PRODUCT_LIMIT = 230;
	public static final int PURCHASE = 231;
	public static final int PURCHASE_INVOICE = 232;
	public static final int PURCHASE_ORDER = 233;
	public static final int QUANTITY = 234;
	public static final int QUANTITY_DECIMALS = 235;
	public static final int QUANTITY_FORMAT = 236;
	public static final int QUANTITY_PROMPT = 237;
	public static final int QUOTATION = 238;
	public static final int QUOTE = 239;
	public static final int QUOTE_REQUEST = 240;
	public static final int QUOTE_TYPE = 241;
	public static final int RECEIPT = 242;
	public static final int RECEIPT_EXEMPT = 243;
	public static final int RECEIPT_EXEMPT_ELECTRONIC = 244;
	public static final int RECEIPT_VAT = 245;
	public static final int RECEIPT_VAT_ELECTRONIC = 246;
	public static final int REMAINDER_SOURCE = 247;
	public static final int REPAIR_ORDER = 248;
	public static final int REPORT_LAYOUT = 249;
	public static final int REQUEST = 250;
	public static final int RESTRICTED_VOUCHER = 251;
	public static final int SALES_NOTE = 252;
	public static final int SAMPLE_DISPATCH = 253;
	public static final int SETTLEMENT = 254;
	public static final int SETTLEMENT_INVOICE = 255;
	public static final int SHOW_ACTIVE = 256;
	public static final int SHOW_BOTH = 257;
	public static final int SHOW_INACTIVE = 258;
	public static final int SIN_IVA = 259;
	public static final int SOLICITUD_COTIZACION = 260;
	public static final int SPECIAL_CATEGORY = 261;
	public static final int SPECIAL_DOCUMENT = 262;
	public static final int SPECIAL_PURCHASE = 263;
	public static final int SPECIAL_PURCHASE_DOCUMENT = 264;
	public static final int SRF = 265;
	public static final int STAFF_CLOTHING = 266;
	public static final int STANDARD = 267;
	public static final int STATE_ACTIVE = 268;
	public static final int STATE_ALL = 269;
	public static final int STATE_INACTIVE = 270;
	public static final int STATUS_ACTIVE = 271;
	public static final int STATUS_ALL = 272;
	public static final int STATUS_BOTH = 273;
	public static final int STATUS_INACTIVE = 274;
	public static final int STOCK_DECIMALS = 275;
	public static final int STOCK_VOUCHER = 276;
	public static final int SUPPLIER_CREDIT_NOTE = 277;
	public static final int SUPPLIER_CREDIT_NOTE_ALT = 278;
	public static final int SUPPLIER_DOC_TYPE = 279;
	public static final int SUPPLIER_INVOICE = 280;
	public static final int SUPPLIER_PRICE_TYPE = 281;
	public static final int SURPLUS = 282;
	public static final int TAX_INCLUDED = 283;
	public static final int TICKET = 284;
	public static final int TIPO_AJUSTE_SALIDA = 285;
	public static final int TIPO_CONTROLADO = 286;
	public static final int TIPO_CON_CLIENTE = 287;
	public static final int TIPO_ENTRADA = 288;
	public static final int TIPO_PRIMERO = 289;
	public static final int TIPO_SALIDA = 290;
	public static final int TIPO_SEGUNDO = 291;
	public static final int TIPO_TRASPASO = 292;
	public static final int TIPO_VALE_ENTRADA = 293;
	public static final int TODOS = 294;
	public static final int TRANSFER_VOUCHER = 295;
	public static final int TYPE_DELIVERY = 296;
	public static final int TYPE_EXEMPT_INVOICE = 297;
	public static final int TYPE_EXEMPT_RECEIPT = 298;
	public static final int TYPE_E_EXEMPT_INVOICE = 299;
	public static final int TYPE_E_EXEMPT_RECEIPT = 300;
	public static final int TYPE_E_INVOICE = 301;
	public static final int TYPE_E_RECEIPT = 302;
	public static final int TYPE_INVOICE = 303;
	public static final int TYPE_NOTA_VENTA = 304;
	public static final int TYPE_OTHER = 305;
	public static final int TYPE_PURCHASE_INVOICE = 306;
	public static final int TYPE_QUOTE = 307;
	public static final int TYPE_RECEIPT = 308;
	public static final int TYPE_REMOTE = 309;
	public static final int TYPE_VOUCHER = 310;
	public static final int TYPE_WORK_ORDER = 311;
	public static final int USE_PRINTER_LIST = 312;
	public static final int VALE = 313;
	public static final int VALE_ENTRADA = 314;
	public static final int VALE_SALIDA = 315;
	public static final int VALUATION = 316;
	public static final int VALUES_GROSS = 317;
	public static final int VALUES_NET_OF_VAT = 318;
	public static final int VAT_INCLUDED_MODE = 319;
	public static final int VAT_INCLUSIVE_KIND = 320;
	public static final int VAT_RATE = 321;
	public static final int VAT_RECEIPT = 322;
	public static final int VENTA_CON_IVA = 323;
	public static final int VENTA_SIN_IVA = 324;
	public static final int VIEW_BOTH = 325;
	public static final int VIEW_WITHOUT_IVA = 326;
	public static final int VIEW_WITH_IVA = 327;
	public static final int WAREHOUSE_FILTER = 328;
	public static final int WAREHOUSE_LIST = 329;
	public static final int WAREHOUSE_TYPE = 330;
	public static final int WITHOUT_IVA = 331;
	public static final int WITHOUT_TAX = 332;
	public static final int WITH_IVA = 333;
	public static final int WITH_TAX = 334;
	public static final int WORK_ORDER = 335;
	public static final int WORK_ORDER_ALT = 336;
	public static Object ASIGNACION_FIJA;
	public static Warehouse BODEGA_DEFAULT;
	public static Warehouse BODEGA_DEFECTO;
	public static Object DEFAULTS;
	public static Object DEFAULT_ISSUER;
	public static BigDecimal DEFAULT_IVA_RATE = BigDecimal.ZERO;
	public static Warehouse DEFAULT_WAREHOUSE;
	public static Object DefaultPriceList;
	public static Object Defaults;
	public static Object EXPENSE_LIST;
	public static Object FIXED_FORMAT_TYPES;
	public static Object LABEL;
	public static Object PRICE_LIST;
	public static Object PURCHASE_BOOK;
	public static int PriceViewAsIs;
	public static int PriceViewWithTax;
	public static int PriceViewWithoutTax;
	public static Object RECEIPT_PAGE;
	public static Object REPORT;
	public static Object REPORT_SETTINGS;
	public static Object SALE;
	public static Vector VAT_PERCENT = new Vector();
	public static Object VENTA;
	public static Object accountDraft;
	public static int active;
	public static String activeConfig = "";
	public static String activeDefaults = "";
	public static int activeMode;
	public static Object actual;
	public static String all = "";
	public static String alternateSettings = "";
	public static Object asignaciones;
	public static int askBeforePrint;
	public static int askUnreceivedPrint;
	public static Object assigneeSettings;
	public static Object assignees;
	public static int bV;
	public static int bW;
	public static int bX;
	public static Object backgroundImage;
	public static Object bankDraft;
	public static Object bodegaDefecto;
	public static Warehouse bodegaPorDefecto;
	public static int boletaCompPagoElec;
	public static int boletaConIva;
	public static int boletaConIvaElec;
	public static int boletaExenta;
	public static int boletaExentaElec;
	public static int both;
	public static int bothMode;
	public static Branch branch;
	public static boolean cacheEnabled;
	public static String cachedClients = "";
	public static String cachedProducts = "";
	public static String catalog = "";
	public static Object chequeList;
	public static Object chequeRules;
	public static boolean clientCacheEnabled;
	public static ClientSettings clientSettings;
	public static Object company;
	public static String companyCode = "";
	public static CompanyConfig companyConfig;
	public static String companyInfo = "";
	public static String companyLogo = "";
	public static int compraElectronica;
	public static int compraNoElectronica;
	public static int conIva;
	public static int cotizacion;
	public static int creditNote;
	public static int creditNoteKind;
	public static int creditNoteRequestType;
	public static Object creditNoteSettings;
	public static ClientSettings current;
	public static Branch currentBranch;
	public static int currentBranchId;
	public static int currentDocumentTypeId;
	public static Object currentOffice;
	public static Object currentStore;
	public static String currentUserName = "";
	public static int debitNote;
	public static String debitNoteBackground = "";
	public static Object debitNoteSetup;
	public static BankAccount defaultAccount;
	public static Branch defaultBranch;
	public static BankAccount defaultDebitDestination;
	public static BankAccount defaultDebitSource;
	public static String defaultDocument = "";
	public static String defaultPrintState = "";
	public static Object defaultPrinter;
	public static String defaultSettings = "";
	public static Warehouse defaultType;
	public static Warehouse defaultWarehouse;
	public static int defaultZoom;
	public static Object defaults;
	public static int detailKind;
	public static int detailMode;
	public static int detailType;
	public static int detailTypes;
	public static Object dialogSettings;
	public static String directPrintOption = "";
	public static Object directPrintTypes;
	public static Object dispatchSettings;
	public static String documentKinds = "";
	public static String documentOption = "";
	public static BankAccount draftAccount;
	public static java.awt.image.BufferedImage dteBottomLogo;
	public static java.awt.image.BufferedImage dteCenterLogo;
	public static java.awt.image.BufferedImage dteTopLogo;
	public static int electronicCreditNote;
	public static int electronicDebitNote;
	public static int electronicLiqInvoice;
	public static String electronicPaymentReceipt = "";
	public static String emptyResults = "";
	public static String expenseReport = "";
	public static int exportCreditNote;
	public static int exportElectronicCreditNote;
	public static int facturaConIva;
	public static int facturaConIvaElec;
	public static int facturaExenta;
	public static int facturaExentaElec;
	public static String fixedFormatTypes = "";
	public static String footerData = "";
	public static String footerImage = "";
	public static String footerLine1 = "";
	public static String footerLine2 = "";
	public static String formBackground = "";
	public static BigDecimal formatoCantidad = BigDecimal.ZERO;
	public static String fromWorkOrders = "";
	public static String globalOption = "";
	public static String globalSetting = "";
	public static Object guideKinds;
	public static String headerLogo = "";
	public static String headerText = "";
	public static BigDecimal honorariosRate = BigDecimal.ZERO;
	public static Object imageCache;
	public static int inactive;
	public static int inactiveMode;
	public static int invoiceType;
	public static Object issuer;
	public static BigDecimal ivaRate = BigDecimal.ZERO;
	public static int letterType;
	public static String letterhead = "";
	public static int liqInvoice;
	public static String listaPreciosActual = "";
	public static java.awt.image.BufferedImage logo;
	public static java.awt.image.BufferedImage mainLogo;
	public static java.awt.image.BufferedImage marcaAgua;
	public static int maxClientsWithoutFilter;
	public static int maxDecimals;
	public static String modoConfiguracion = "";
	public static String numberFormat = "";
	public static Object office;
	public static String opcionGeneral = "";
	public static Object options;
	public static int orden;
	public static Object ownChequeRules;
	public static Parametros parametros;
	public static Object pdfOutput;
	public static Object preferences;
	public static int preguntarImpresion;
	public static BankAccount preselectedAccount;
	public static int previewZoom;
	public static int priceDecimals;
	public static String priceDisplay = "";
	public static int priceDocumentType;
	public static Object priceListRules;
	public static int priceViewAsIs;
	public static int priceViewWithTax;
	public static int priceViewWithoutTax;
	public static Object printDefaults;
	public static boolean printDialogOption;
	public static Vector printFlags = new Vector();
	public static Object printOptions;
	public static Object printRouting;
	public static Object printerConfig;
	public static Object printerOptions;
	public static String printerSetting = "";
	public static Object printerSettings;
	public static Object printing;
	public static Object purchaseBookPrinter;
	public static String purchaseSettings = "";
	public static Object purchasesPrinter;
	public static int quantityDecimals;
	public static String quantityFormat = "";
	public static int quantityType;
	public static java.awt.image.BufferedImage quoteBottomLogo;
	public static java.awt.image.BufferedImage quoteCenterLogo;
	public static String quoteRequest = "";
	public static java.awt.image.BufferedImage quoteTopLogo;
	public static reutil.Fecha report;
	public static String reportFormats = "";
	public static Object reportHeaders;
	public static java.awt.image.BufferedImage reportLogo;
	public static Object reportType;
	public static int resultLimit;
	public static String returnSettings = "";
	public static int returnVoucher;
	public static String returnVoucherConfig = "";
	public static String roomDetail = "";
	public static Object rutasPdf;
	public static Object salesPrinter;
	public static ClientSettings settings;
	public static String settlementCode = "";
	public static String sideImage1 = "";
	public static String sideImage2 = "";
	public static String sideImage3 = "";
	public static String sideImage4 = "";
	public static String sideImage5 = "";
	public static String sideImage6 = "";
	public static int sinIva;
	public static String spooledTypes = "";
	public static int startPage;
	public static int statusActive;
	public static int statusBoth;
	public static int statusInactive;
	public static Object sucursalActual;
	public static String[] supplierLogos;
	public static String taggedTypes = "";
	public static Vector taxList = new Vector();
	public static Vector taxRate = new Vector();
	public static int ticketDispatch;
	public static int tipoLogoDefault;
	public static int tipoNotaVenta;
	public static BankAccount transferAccount;
	public static String types = "";
	public static String userName = "";
	public static String warehouseScope = "";
	public static boolean warningEnabled;
	public static java.awt.image.BufferedImage watermark;
	public static String workOrderLogo = "";
	public static Object workWarehouse;
	public static String wrapSettings = "";
	public static int zoomPreview;

	public static void G(int value) {
	}

	public static String abreviatura(int value) {
		return "";
	}

	public static boolean admiteAdelanto(int value) {
		return false;
	}

	public static boolean admiteAnulacion(int value) {
		return false;
	}

	public static void amountFormatOf(Object value) {
	}

	public static void applyCountry(int value) {
	}

	public static boolean asignado(int value) {
		return false;
	}

	public static void asignadoPorDefecto(int value) {
	}

	public static void assigneeFor(int value) {
	}

	public static int byId(String value) {
		return 0;
	}

	public static String codigoArchivo(int value) {
		return "";
	}

	public static void create(Warehouse value) {
	}

	public static void defaultAssignee(int value) {
	}

	public static String describe(String value) {
		return "";
	}

	public static String describe(int value) {
		return "";
	}

	public static String describeReferences(Vector value) {
		return "";
	}

	public static void descriptions(int[] value) {
	}

	public static void descriptionsOf(int[] value) {
	}

	public static String displayName(int value) {
		return "";
	}

	public static String docTypeName(int value) {
		return "";
	}

	public static String documentName(int value) {
		return "";
	}

	public static String documentTypeName(int value) {
		return "";
	}

	public static boolean esBoleta(int value) {
		return false;
	}

	public static boolean esBoletaHonorarios(int value) {
		return false;
	}

	public static boolean esElectronico(int value) {
		return false;
	}

	public static boolean esFactura(int value) {
		return false;
	}

	public static boolean esFacturaCompra(int value) {
		return false;
	}

	public static boolean esGuiaDespacho(int value) {
		return false;
	}

	public static boolean esNota(int value) {
		return false;
	}

	public static boolean esNotaCredito(int value) {
		return false;
	}

	public static boolean esNotaDebito(int value) {
		return false;
	}

	public static boolean esSinProveedor(int value) {
		return false;
	}

	public static boolean esTipoValido(int value) {
		return false;
	}

	public static Vector findPriceList(int value) {
		return new Vector();
	}

	public static Object forId(int value) {
		return null;
	}

	public static Object forType(int value) {
		return null;
	}

	public static String formatReferences(Vector value) {
		return "";
	}

	public static Object formato(int value) {
		return null;
	}

	public static Object get(int value) {
		return null;
	}

	public static void getAbbreviation(int value) {
	}

	public static String getArticleName(int value) {
		return "";
	}

	public static void getDefaultAssignee(int value) {
	}

	public static PrintFormat getDefaultFormat(int value) {
		return null;
	}

	public static void getDescriptions(int[] value) {
	}

	public static String getDocumentName(int value) {
		return "";
	}

	public static Object getDocumentType(int value) {
		return null;
	}

	public static String getFullName(int value) {
		return "";
	}

	public static String getLabel(int value) {
		return "";
	}

	public static String getName(int value) {
		return "";
	}

	public static int getNames(int[] value) {
		return 0;
	}

	public static String getNombre(int value) {
		return "";
	}

	public static void getNombres(int[] value) {
	}

	public static String getPrefix(int value) {
		return "";
	}

	public static void getPrinter(int value) {
	}

	public static String getQuantityLabel(Object value) {
		return "";
	}

	public static Object getSetting(String value) {
		return null;
	}

	public static Object getSetting(int value) {
		return null;
	}

	public static String getShortName(int value) {
		return "";
	}

	public static String getSigla(int value) {
		return "";
	}

	public static void getSiglas(int[] value) {
	}

	public static Object getType(int value) {
		return null;
	}

	public static String getTypeName(int value) {
		return "";
	}

	public static boolean hasClient(int value) {
		return false;
	}

	public static boolean hasFixedTax(int value) {
		return false;
	}

	public static boolean hasFreePricing(int value) {
		return false;
	}

	public static boolean hasNegativeAmounts(int value) {
		return false;
	}

	public static boolean hasReceiverDelivery(int value) {
		return false;
	}

	public static boolean hasReferences(int value) {
		return false;
	}

	public static boolean hidesZeroPrice(int value) {
		return false;
	}

	public static boolean impideRevision(int value) {
		return false;
	}

	public static boolean isApprovable(int value) {
		return false;
	}

	public static boolean isBillable(int value) {
		return false;
	}

	public static boolean isCancellable(int value) {
		return false;
	}

	public static boolean isChangeableType(int value) {
		return false;
	}

	public static boolean isClientDocument(int value) {
		return false;
	}

	public static boolean isCreditNote(int value) {
		return false;
	}

	public static boolean isDebitNote(int value) {
		return false;
	}

	public static boolean isDebitNoteType(int value) {
		return false;
	}

	public static boolean isDeliveryDocument(int value) {
		return false;
	}

	public static boolean isDeliveryType(int value) {
		return false;
	}

	public static boolean isDirectSale(int value) {
		return false;
	}

	public static boolean isDispatchGuide(int value) {
		return false;
	}

	public static boolean isEditable(int value) {
		return false;
	}

	public static boolean isElectronic(int value) {
		return false;
	}

	public static boolean isExempt(int value) {
		return false;
	}

	public static boolean isExemptDocument(int value) {
		return false;
	}

	public static boolean isExemptType(int value) {
		return false;
	}

	public static boolean isFixedType(int value) {
		return false;
	}

	public static boolean isInvoice(int value) {
		return false;
	}

	public static boolean isInvoiceKind(int value) {
		return false;
	}

	public static boolean isInvoiceType(int value) {
		return false;
	}

	public static boolean isInvoiceVariant(int value) {
		return false;
	}

	public static boolean isItemDocument(Object value) {
		return false;
	}

	public static boolean isNonFiscal(int value) {
		return false;
	}

	public static boolean isNota(int value) {
		return false;
	}

	public static boolean isNote(int value) {
		return false;
	}

	public static boolean isNoteType(int value) {
		return false;
	}

	public static boolean isPriceInvoice(int value) {
		return false;
	}

	public static boolean isPrintable(int value) {
		return false;
	}

	public static boolean isPurchase(int value) {
		return false;
	}

	public static boolean isPurchaseDocument(int value) {
		return false;
	}

	public static boolean isPurchaseInvoice(int value) {
		return false;
	}

	public static boolean isPurchaseOrder(int value) {
		return false;
	}

	public static boolean isPurchaseReceipt(int value) {
		return false;
	}

	public static boolean isQuotation(int value) {
		return false;
	}

	public static boolean isQuotationRequest(int value) {
		return false;
	}

	public static boolean isQuote(int value) {
		return false;
	}

	public static boolean isReceipt(int value) {
		return false;
	}

	public static boolean isReferenceType(int value) {
		return false;
	}

	public static boolean isRequiresDetail(int value) {
		return false;
	}

	public static boolean isReturnType(int value) {
		return false;
	}

	public static boolean isSale(int value) {
		return false;
	}

	public static boolean isSaleDocument(int value) {
		return false;
	}

	public static boolean isSalesNote(int value) {
		return false;
	}

	public static boolean isSource(int value) {
		return false;
	}

	public static boolean isStandaloneType(int value) {
		return false;
	}

	public static boolean isStock(int value) {
		return false;
	}

	public static boolean isSupplierDocument(int value) {
		return false;
	}

	public static boolean isTaxExempt(int value) {
		return false;
	}

	public static boolean isTransferType(int value) {
		return false;
	}

	public static boolean isUnlinkable(int value) {
		return false;
	}

	public static boolean isVenta(int value) {
		return false;
	}

	public static boolean isWithholding(int value) {
		return false;
	}

	public static String label(int value) {
		return "";
	}

	public static void labels(int[] value) {
	}

	public static void load() {
	}

	public static String name(int value) {
		return "";
	}

	public static void nameOf(int value) {
	}

	public static void namesOf(int[] value) {
	}

	public static String nombre(int value) {
		return "";
	}

	public static void nombreConArticulo(int value) {
	}

	public static void nombreDocumento(int value) {
	}

	public static int nombreTipo(String value) {
		return 0;
	}

	public static int nombreTipo(int value) {
		return 0;
	}

	public static boolean ocultaPrecio(int value) {
		return false;
	}

	public static boolean permiteQuitar(int value) {
		return false;
	}

	public static void prefijo(int value) {
	}

	public static String prefijoArchivo(int value) {
		return "";
	}

	public static String prefix(int value) {
		return "";
	}

	public static void prefixOf(int value) {
	}

	public static Object printSettingsFor(String value) {
		return null;
	}

	public static void refreshCache() {
	}

	public static void refreshClientCache() {
	}

	public static void reload() {
	}

	public static boolean replacesSerials(int value) {
		return false;
	}

	public static Object reportConfig(int value) {
		return null;
	}

	public static boolean reportsLateVat(int value) {
		return false;
	}

	public static boolean savesSerials(int value) {
		return false;
	}

	public static void settingsFor(int value) {
	}

	public static String shortName(int value) {
		return "";
	}

	public static boolean showsLineDescriptions(int value) {
		return false;
	}

	public String supplierDocumentName(Object value) {
		return "";
	}

	public static boolean tieneCedible(int value) {
		return false;
	}

	public static String titulo(int value) {
		return "";
	}

	public static String typeLabel(int value) {
		return "";
	}

	public static String typeName(int value) {
		return "";
	}

	public static boolean usaCliente(int value) {
		return false;
	}

	public static boolean usaConfigSecundaria(int value) {
		return false;
	}

	public static boolean usesAlternateCorrection(int value) {
		return false;
	}

	public static boolean usesAlternateLayout(int value) {
		return false;
	}

	public static boolean usesInventory(int value) {
		return false;
	}

	public static boolean usesMainTemplate(int value) {
		return false;
	}

	public static boolean usesStandardLayout(int value) {
		return false;
	}
}
