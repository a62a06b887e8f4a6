-- Esquema de la base de datos de una empresa (H2). Servidor lo ejecuta al crear una empresa nueva.
-- Tablas y columnas como las nombra reutil (Aut, SCon, LogSQL, CacheEmpresa, Cacheado) y Servidor.

CREATE TABLE Empresa(Rut VARCHAR(20) PRIMARY KEY, Nombre VARCHAR(100) NOT NULL, PrimeraClave VARCHAR(50) DEFAULT '' NOT NULL, ExigirPrimeraClave INT DEFAULT 0 NOT NULL);

-- Usuarios: Aut lee Nick y Password (encriptado como reutil.Usuario.getPasswordEncriptado).
CREATE TABLE Usuario(Nick VARCHAR(30) PRIMARY KEY, Password VARCHAR(30) NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  IdEmpleado INT DEFAULT 0 NOT NULL, IdCategoria INT DEFAULT 0 NOT NULL, IdSubCategoria INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL,
  EmailAutEnLinea VARCHAR(100) DEFAULT '' NOT NULL, ClavePB VARCHAR(50));
CREATE TABLE Valores(verificarEstacion INT DEFAULT 0 NOT NULL, verificarHorario INT DEFAULT 0 NOT NULL);
INSERT INTO Valores(verificarEstacion, verificarHorario) VALUES(0, 0);
CREATE TABLE Permiso(Id INT PRIMARY KEY, Descripcion VARCHAR(200) NOT NULL);
INSERT INTO Permiso(Id, Descripcion) VALUES(300, 'Administrar usuarios, permisos, opciones y respaldos');
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(3, 'Cambiar la sucursal de los documentos'), (100, 'Emitir facturas y modificar o anular facturas emitidas'), (101, 'Emitir facturas y modificar o anular las facturas del día'),
  (102, 'Agregar y modificar clientes, sus sucursales, direcciones y contactos'), (104, 'Ver clientes de todos los vendedores'), (105, 'Ver facturas de todos los vendedores en los listados de facturas y ventas'),
  (106, 'Ver el informe de ventas por ítem de todos los vendedores'), (110, 'Crear notas de venta desde facturas'), (111, 'Ver detalles de productos'),
  (112, 'Ver productos pendientes de todos los vendedores y valorizarlos a costo'), (113, 'Ver el informe completo de detalles de ventas (todos los vendedores)'), (115, 'Ver el listado de facturas de todos los vendedores'),
  (116, 'Ver documentos de todos los vendedores'), (117, 'Ver comisiones de todos los vendedores'), (121, 'Agregar empresas de transporte'),
  (124, 'Modificar metas de vendedores del mes actual y siguientes'), (125, 'Modificar metas de vendedores de cualquier mes'), (129, 'Agregar reglas de comisión'),
  (133, 'Ver observaciones en el informe de comisiones de vendedores'), (134, 'Asignar vendedor a clientes'), (140, 'Consultar boletas emitidas'),
  (142, 'Registrar boletas no pagadas'), (144, 'Registrar documentos en el libro de compras'), (147, 'Corregir el vendedor asociado a documentos'),
  (150, 'Ver ventas de un producto'), (151, 'Ver compras de un producto'), (153, 'Ver detalle de documentos de proveedores'),
  (154, 'Ver detalle de stock de un producto'), (157, 'Asignar y modificar imágenes de productos'), (158, 'Modificar fotos de la galería'),
  (159, 'Corregir el chofer asociado a documentos'), (170, 'Agregar aseguramientos de clientes'), (175, 'Modificar observaciones en el informe de notas de venta versus ventas'),
  (176, 'Exportar imágenes de productos'), (181, 'Modificar equivalencias de un producto'), (183, 'Consultar cambios de costo de productos'),
  (187, 'Modificar materiales de un producto'), (188, 'Agregar y modificar códigos de productos dados por clientes'), (200, 'Consultar pagos de clientes'),
  (201, 'Registrar, modificar y aplicar pagos de clientes'), (202, 'Registrar pagos de clientes al guardar facturas de compra'), (203, 'Ver detalle de deudas en el estado de cuenta de clientes'),
  (210, 'Ver y modificar factorings de facturas'), (213, 'Ver factorings de facturas'), (214, 'Agregar, modificar y eliminar marcas y modelos'),
  (217, 'Mover cheques recibidos a CJ y quitarlos de CJ'), (219, 'Consultar pagos de clientes con cheque o vale vista'), (220, 'Consultar pagos de clientes del día registrados por el mismo usuario'),
  (221, 'Consultar y registrar pagos de clientes'), (222, 'Consultar y registrar pagos de clientes del día'), (223, 'Registrar pagos de clientes y modificar los del día'),
  (224, 'Mover cheques recibidos a CJ y quitarlos de CJ (otro acceso)'), (226, 'Pagos de clientes con forma de pago OTRO y lista de precios alternativa en boletas'), (227, 'Armar listas de cheques recibidos'),
  (228, 'Agregar cheques a listas de factoring'), (229, 'Registrar factorings de facturas en el SII'), (230, 'Cambiar el número de un pago de cliente'),
  (232, 'Modificar precios y totales al emitir boletas'), (233, 'Modificar precios y totales al emitir boletas (otro acceso)'), (310, 'Ver y modificar factorings de cheques'),
  (313, 'Ver factorings de cheques'), (400, 'Agregar, modificar y eliminar regiones, ciudades, comunas y habitaciones'), (401, 'Agregar perfiles de impresión e impresoras'),
  (402, 'Agregar impuestos adicionales y retenciones'), (403, 'Agregar bancos'), (406, 'Agregar direcciones de despacho'),
  (407, 'Agregar países'), (408, 'Agregar cargos'), (409, 'Agregar plantillas de descripción'),
  (411, 'Agregar períodos contables'), (413, 'Agregar, modificar y eliminar condiciones de pago'), (414, 'Agregar cuentas'),
  (417, 'Agregar áreas'), (418, 'Agregar, modificar y eliminar herramientas y equipos'), (419, 'Agregar, modificar y eliminar tipos de herramientas y de equipos'),
  (422, 'Corregir la descripción de líneas de documentos de venta guardados'), (423, 'Corregir la descripción de líneas de documentos de compra guardados'), (424, 'Cambiar la descripción de productos y servicios del catálogo en documentos de venta'),
  (425, 'Cambiar la descripción de productos y servicios del catálogo en documentos de compra'), (427, 'Agregar cuentas contables'), (430, 'Cambiar la descripción de productos y servicios del catálogo en documentos de venta (otro acceso)'),
  (431, 'Cambiar la descripción de productos y servicios del catálogo en documentos de compra (otro acceso)'), (433, 'Agregar canales de venta'), (434, 'Agregar gerencias'),
  (436, 'Agregar conceptos contables'), (438, 'Agregar fórmulas'), (440, 'Agregar conceptos'),
  (450, 'Agregar, modificar y eliminar abonos, cargos y transferencias bancarias y entre cajas'), (452, 'Ver movimientos de cuentas de cualquier período'), (454, 'Agregar, modificar y eliminar depósitos en efectivo'),
  (457, 'Depositar cheques recibidos en el banco'), (458, 'Cobrar cheques recibidos a caja y quitar su fecha de cobro'), (459, 'Ver el depósito de un pago de cliente'),
  (465, 'Corregir fecha y cuenta de depósitos'), (466, 'Corregir fecha y cuenta de depósitos (otro acceso)'), (470, 'Asignar crédito a clientes'),
  (502, 'Ver stock y valorización a precio de venta de productos'), (504, 'Modificar tomas de inventario y el control de stock de productos'), (505, 'Modificar stock desde el informe de stock'),
  (506, 'Valorizar el stock histórico a precio de venta'), (512, 'Ver stock de productos al seleccionarlos'), (513, 'Ver stock y costo de productos'),
  (514, 'Valorizar el stock histórico a costo'), (515, 'Reordenar vales de stock'), (516, 'Reordenar vales de stock restringidos'),
  (518, 'Consultar tomas de inventario y modificar las del día'), (519, 'Consultar tomas de inventario'), (520, 'Consultar, modificar y anular vales de entrada'),
  (521, 'Consultar, modificar y anular vales de entrada del día'), (522, 'Ver vales de entrada de todas las bodegas'), (523, 'Consultar vales de entrada'),
  (528, 'Imprimir códigos de productos desde el informe de stock'), (529, 'Ver opciones de visualización del informe de stock'), (530, 'Asignar salidas de stock en documentos y vender sin stock suficiente'),
  (531, 'Asignar entradas de stock en documentos de compra'), (532, 'Vender o despachar sin stock suficiente'), (533, 'Ver vales de stock valorizados'),
  (540, 'Modificar vales de devolución de materiales'), (541, 'Modificar vales de devolución de materiales del día'), (542, 'Ver vales de devolución de todas las bodegas'),
  (543, 'Consultar vales de devolución'), (548, 'Recrear vales de stock'), (550, 'Modificar, renumerar y eliminar vales de consumo de materiales'),
  (551, 'Modificar, renumerar y eliminar vales de consumo del día'), (552, 'Ver vales de consumo de todas las bodegas'), (553, 'Consultar vales de consumo'),
  (556, 'Agregar, modificar y eliminar lotes de productos'), (570, 'Emitir, consultar y modificar vales de ajuste'), (571, 'Emitir, consultar y modificar vales de ajuste del día'),
  (572, 'Ver vales de ajuste de todas las bodegas'), (573, 'Consultar vales de ajuste'), (580, 'Consultar y modificar vales de traspaso entre bodegas'),
  (581, 'Consultar y modificar vales de traspaso del día'), (582, 'Ver vales de traspaso de todas las bodegas'), (583, 'Consultar vales de traspaso relacionados'),
  (590, 'Consultar y modificar vales de salida'), (591, 'Consultar y modificar vales de salida del mes actual'), (592, 'Ver vales de salida de todas las bodegas'),
  (593, 'Consultar vales de salida'), (601, 'Consultar guías de despacho'), (602, 'Registrar, modificar y anular guías de despacho'),
  (603, 'Registrar guías de despacho y modificar o anular las del día'), (604, 'Ver guías de despacho de todos los vendedores'), (608, 'Modificar entregas programadas y sus precios'),
  (616, 'Registrar horas de entrada y salida en asistencias'), (617, 'Agregar semanas'), (626, 'Forzar y deshacer marcas en el informe de guías de despacho versus facturación'),
  (630, 'Emitir y consultar órdenes de despacho'), (631, 'Emitir órdenes de despacho y consultar las del día'), (632, 'Emitir órdenes de despacho y consultar las propias del día'),
  (633, 'Emitir, consultar y modificar órdenes de despacho'), (634, 'Emitir órdenes de despacho y consultar o modificar las del día'), (635, 'Emitir órdenes de despacho y consultar o modificar las propias del día'),
  (636, 'Ver órdenes de despacho de todos los usuarios'), (639, 'Cambiar las fechas de emisión y término de órdenes de despacho'), (650, 'Anular órdenes de producción'),
  (651, 'Modificar y consultar órdenes de producción del día'), (652, 'Modificar y consultar órdenes de producción'), (653, 'Consultar órdenes de producción'),
  (656, 'Cambiar el tipo de documento en el listado de facturas'), (660, 'Modificar, anular y consultar guías de recepción'), (661, 'Modificar, anular y consultar guías de recepción del día'),
  (662, 'Consultar guías de recepción'), (664, 'Agregar habitaciones'), (667, 'Volver a verificar documentos tributarios recibidos'),
  (668, 'Modificar observaciones de documentos tributarios recibidos'), (669, 'Enviar por correo documentos electrónicos a clientes'), (671, 'Cargar rangos de folios (CAF)'),
  (676, 'Agregar tipos de documento'), (692, 'Cerrar y reabrir libros de ventas, de boletas y de guías de despacho'), (693, 'Crear, cerrar y reabrir libros de compras'),
  (694, 'Registrar documentos tributarios recibidos'), (695, 'Declarar libros de ventas, de boletas y de guías de despacho al SII'), (696, 'Declarar libros de compras al SII'),
  (700, 'Reenviar envíos al SII'), (703, 'Ver bodegueros'), (704, 'Agregar, modificar y eliminar bodegueros'),
  (705, 'Agregar, modificar y eliminar observaciones de hoja de vida'), (706, 'Agregar, modificar y eliminar observaciones de hoja de vida (otro acceso)'), (713, 'Ver el costo neto en documentos de venta'),
  (714, 'Registrar observaciones en la caja diaria'), (721, 'Eliminar documentos tributarios anulados'), (722, 'Agregar e-mails'),
  (723, 'Eliminar pagos recibidos'), (725, 'Eliminar pagos a proveedores'), (728, 'Eliminar mensajes'),
  (730, 'Modificar costos de productos y hacer correcciones de costo'), (731, 'Modificar costos de productos y hacer correcciones de costo del día'), (740, 'Modificar, anular y eliminar órdenes de trabajo y crear guías internas'),
  (744, 'Consultar órdenes de trabajo'), (750, 'Consultar cotizaciones'), (752, 'Ver cotizaciones de todos los vendedores y de oficina'),
  (753, 'Ver el informe de detalles de cotizaciones de todos los vendedores'), (754, 'Consultar cotizaciones de todos los vendedores'), (756, 'Agregar estados'),
  (760, 'Consultar y anular cotizaciones propias'), (764, 'Consultar cotizaciones propias'), (767, 'Trabajar en modo restringido a los clientes propios (vendedor)'),
  (770, 'Modificar precios de un producto en las listas de precios'), (771, 'Asignar y quitar precios especiales a clientes de todos los vendedores'), (772, 'Ver precios especiales de clientes de todos los vendedores'),
  (774, 'Ver precios de un producto en las listas de precios'), (775, 'Asignar y quitar precios especiales a clientes propios (gerente)'), (779, 'Asignar listas de precios a clientes'),
  (782, 'Modificar listas de precios de compra y precios de proveedores'), (783, 'Marcar y desmarcar ofertas en listas de precios'), (791, 'Aceptar precios muy bajos sin clave de autorización'),
  (792, 'Usar listas de precios globales y parciales en documentos'), (793, 'Cambiar el período contable en el listado de facturas y notas'), (794, 'Vender con crédito insuficiente sin clave de autorización'),
  (796, 'Cambiar la sucursal en el listado de facturas y notas'), (800, 'Modificar notas de venta propias del día y liquidaciones de días anteriores'), (801, 'Ver el informe de ventas por ítem'),
  (802, 'Agregar, modificar y eliminar locales y departamentos, y ver deudas'), (803, 'Ver el informe de detalles de ventas propias'), (804, 'Ver deudas y notas de venta propias'),
  (805, 'Registrar y modificar contactos propios con clientes'), (806, 'Ver y modificar contactos con clientes de todos los vendedores'), (807, 'Ver contactos con clientes de todos los vendedores'),
  (808, 'Elegir modo de contacto con clientes'), (809, 'Registrar contactos propios con clientes'), (810, 'Consultar, modificar y anular notas de venta'),
  (811, 'Consultar, modificar y anular notas de venta del día'), (812, 'Ver notas de venta de todos los vendedores y de oficina'), (814, 'Consultar notas de venta'),
  (815, 'Aprobar notas de venta'), (816, 'Modificar relaciones en el informe de notas de venta versus ventas'), (817, 'Imprimir y enviar notas de venta no aprobadas'),
  (818, 'Ver contactos con clientes del día'), (819, 'Ver contactos propios con clientes de cualquier fecha'), (820, 'Consultar y modificar órdenes de trabajo y agregar tipos de troquel'),
  (821, 'Consultar y modificar órdenes de trabajo del día y agregar prensas'), (822, 'Agregar cilindros'), (824, 'Consultar órdenes de trabajo de imprenta'),
  (825, 'Cerrar y reabrir órdenes de trabajo'), (827, 'Forzar y deshacer marcas en el informe de órdenes de trabajo versus ventas'), (828, 'Generar PDF de órdenes de trabajo'),
  (829, 'Consultar notas de venta y elegir su vendedor'), (830, 'Emitir y consultar cartas de presentación de todos los vendedores'), (831, 'Modificar el detalle de órdenes de trabajo'),
  (832, 'Ver cartas de presentación de todos los vendedores'), (833, 'Agregar estados de servicios'), (834, 'Consultar cartas de presentación de otros vendedores'),
  (837, 'Modificar el detalle de notas de venta'), (838, 'Cambiar el vendedor de notas de venta hechas desde cotizaciones'), (840, 'Modificar, anular y eliminar cartas de presentación propias'),
  (844, 'Consultar cartas de presentación propias'), (850, 'Exportar el informe de notas de venta versus ventas con pendientes'), (851, 'Aplicar descuentos globales en cotizaciones y notas de venta'),
  (852, 'Aplicar recargos globales en cotizaciones y notas de venta'), (853, 'Modificar precios en el detalle de documentos de venta'), (854, 'Modificar descuentos en el detalle de documentos de venta'),
  (855, 'Modificar precios y descuentos en el detalle de cotizaciones'), (900, 'Emitir, modificar y anular notas de crédito de cualquier fecha'), (901, 'Emitir notas de crédito y modificar o anular las del día'),
  (904, 'Agregar productos y servicios a notas de crédito'), (906, 'Modificar y anular solicitudes de nota de crédito propias'), (907, 'Modificar y anular solicitudes de nota de crédito de todos los usuarios'),
  (909, 'Asignar notas de crédito a solicitudes de nota de crédito'), (910, 'Consultar notas de crédito'), (920, 'Emitir, modificar y anular notas de débito de cualquier fecha'),
  (921, 'Emitir notas de débito y modificar o anular las del día'), (922, 'Agregar productos y servicios a notas de débito'), (930, 'Consultar notas de débito'),
  (960, 'Bloquear y desbloquear clientes'), (1100, 'Registrar facturas de compra de otros días'), (1103, 'Imprimir y enviar por correo documentos de proveedores'),
  (1104, 'Ver datos de proveedores y lugares especiales de despacho'), (1106, 'Ver el informe de compras por ítem'), (1110, 'Copiar facturas de compra de otros días'),
  (1113, 'Ver el informe de detalles de compras y generar PDF de documentos recibidos'), (1121, 'Cambiar el período contable de documentos recibidos'), (1122, 'Asignar recargos a documentos de compra'),
  (1123, 'Asignar recargos internos a documentos de compra'), (1124, 'Cambiar el tipo de documentos recibidos'), (1125, 'Modificar información extra del libro de compras'),
  (1130, 'Consultar, modificar y eliminar invoices'), (1131, 'Consultar invoices'), (1135, 'Consultar invoices (otro acceso)'),
  (1139, 'Agregar puertos'), (1140, 'Consultar y modificar guías de despacho recibidas'), (1142, 'Modificar guías de despacho recibidas del día'),
  (1145, 'Consultar guías de despacho recibidas'), (1149, 'Modificar relaciones en el informe de notas de venta versus órdenes de compra'), (1150, 'Consultar, modificar y anular órdenes de compra y solicitudes de cotización'),
  (1151, 'Anular órdenes de compra y solicitudes de cotización'), (1152, 'Modificar y anular órdenes de compra y solicitudes de cotización del día'), (1155, 'Consultar órdenes de compra'),
  (1157, 'Aprobar órdenes de compra y modificar las aprobadas'), (1159, 'Agregar y quitar guías y facturas de órdenes de compra'), (1170, 'Modificar y anular notas de crédito de proveedores'),
  (1172, 'Modificar y anular notas de crédito de proveedores del día'), (1175, 'Consultar notas de crédito de proveedores'), (1180, 'Consultar, modificar y eliminar boletas de honorarios recibidas'),
  (1182, 'Consultar, modificar y eliminar boletas de honorarios recibidas del día'), (1185, 'Consultar boletas de honorarios recibidas'), (1190, 'Modificar y anular notas de débito de proveedores'),
  (1192, 'Modificar y anular notas de débito de proveedores del día'), (1195, 'Consultar notas de débito de proveedores'), (1200, 'Consultar pagos a proveedores'),
  (1201, 'Registrar, modificar y aplicar pagos a proveedores'), (1202, 'Registrar pagos a proveedores al guardar documentos de compra'), (1203, 'Ver deudas y estado de cuenta con proveedores'),
  (1205, 'Ver deudas de mandantes'), (1209, 'Marcar cheques emitidos como cobrados o no cobrados'), (1210, 'Marcar cheques emitidos como cobrados o no cobrados (otro acceso)'),
  (1219, 'Consultar pagos a proveedores con cheque o vale vista'), (1220, 'Consultar pagos a proveedores del día registrados por el mismo usuario'), (1221, 'Consultar y registrar pagos a proveedores'),
  (1222, 'Consultar y registrar pagos a proveedores del día'), (1223, 'Registrar pagos a proveedores y modificar los del día'), (1226, 'Pagos a proveedores y gastos con forma de pago OTRO'),
  (1230, 'Cambiar el número de un pago a proveedor'), (1237, 'Retener y liberar pagos de facturas'), (1300, 'Registrar facturas de compra'),
  (1301, 'Registrar facturas de compra (otro acceso)'), (1345, 'Agregar tipos de observación'), (1350, 'Registrar y modificar facturas de compra emitidas por el cliente'),
  (1351, 'Registrar facturas de compra emitidas por el cliente y modificar las del día'), (1361, 'Agregar productos comprados a documentos de venta'), (1362, 'Indicar datos de productos devueltos'),
  (1363, 'Cambiar el vendedor y la bodega en documentos'), (1364, 'Cambiar el vendedor de notas de venta'), (1400, 'Agregar, modificar y eliminar marcas y modelos (otro acceso)'),
  (1401, 'Agregar estados de equipos'), (1402, 'Registrar y modificar ingresos de equipos y ver sus clientes'), (1403, 'Ver los clientes de los ingresos de equipos'),
  (1404, 'Modificar el historial de ingresos de equipos'), (1405, 'Ver ingresos de equipos de todos los técnicos'), (1406, 'Agregar, modificar y eliminar equipos'),
  (1407, 'Consultar ingresos de equipos asignados al técnico'), (1408, 'Modificar el historial de ingresos de equipos asignados al técnico'), (1433, 'Agregar motivos de compra'),
  (1440, 'Agregar y eliminar guías internas'), (1516, 'Agregar, modificar y eliminar feriados'), (1740, 'Consultar órdenes de trabajo de servicio técnico'),
  (1744, 'Consultar órdenes de trabajo de servicio técnico (otro acceso)'), (1750, 'Modificar y anular órdenes de trabajo'), (1751, 'Modificar y anular órdenes de trabajo del día'),
  (1800, 'Consultar, modificar y anular liquidaciones'), (1801, 'Modificar y anular liquidaciones del día'), (1802, 'Agregar, modificar y eliminar mandantes y sus sucursales'),
  (1804, 'Ver datos de mandantes'), (1810, 'Consultar liquidaciones de cualquier período'), (2000, 'Consultar gastos'),
  (2001, 'Consultar, modificar y eliminar gastos'), (2004, 'Modificar gastos y ver gastos de todos los usuarios'), (2005, 'Modificar gastos propios'),
  (2006, 'Agregar gastos'), (2007, 'Ver gastos de cualquier período'), (2101, 'Agregar, modificar y eliminar centros de costo'),
  (2200, 'Corregir el producto o servicio del detalle de documentos'), (2205, 'Agregar ítems libres a documentos'), (2206, 'Exportar informes'),
  (2316, 'Modificar el costo de referencia de productos'), (2317, 'Registrar el stock inicial de productos'), (2319, 'Modificar el método de costeo de productos'),
  (2400, 'Agregar, modificar y eliminar contactos'), (2401, 'Ver datos de contactos'), (3000, 'Agregar, modificar y eliminar solicitudes de fondos'),
  (3002, 'Agregar y eliminar rendiciones de fondos'), (3003, 'Cuadrar y descuadrar rendiciones de fondos'), (3005, 'Abrir solicitudes de fondos desde la rendición de fondos'),
  (3020, 'Agregar formas de entrega'), (3566, 'Asignar y quitar costos manuales en facturas y boletas'), (3570, 'Cerrar la caja y el período del día'),
  (3571, 'Reabrir la caja y el período del día'), (3573, 'Cerrar y reabrir la caja y el período de otros días'), (4001, 'Agregar, modificar y eliminar empleados'),
  (4002, 'Ver datos de empleados'), (4005, 'Generar PDF e imprimir datos de clientes'), (4006, 'Generar PDF e imprimir datos de proveedores'),
  (4008, 'Agregar, modificar y eliminar grupos de clientes'), (4011, 'Asignar condiciones de pago a varios clientes a la vez'), (4012, 'Asignar condiciones de pago a varios proveedores a la vez'),
  (4013, 'Cambiar el tipo de clientes y marcarlos activos o inactivos'), (5700, 'Consultar y anular solicitudes de cotización a proveedores'), (5701, 'Consultar y anular solicitudes de cotización a proveedores del día'),
  (5702, 'Consultar solicitudes de cotización a proveedores'), (7000, '*EXCEP: no ver costos ni proveedores de productos'), (7001, '*EXCEP: no imprimir documentos'),
  (7002, '*EXCEP: no ver resumen ni precios al buscar productos comprados'), (7003, '*EXCEP: no modificar ni eliminar documentos de proveedores'), (7004, '*EXCEP: no facturar ni boletear notas de venta que no sean del día'),
  (7005, '*EXCEP: no anular ni eliminar documentos de venta'), (7007, '*EXCEP: no cambiar la condición de pago de documentos'), (7010, '*EXCEP: no despachar ventas ya facturadas por sobre su saldo'),
  (7011, '*EXCEP: no cambiar cliente, fecha ni forma de pago en despachos a clientes'), (7012, '*EXCEP: no imprimir boletas que no estén pagadas'), (7014, '*EXCEP: no ver el panel de detalle en boletas y despachos'),
  (7022, '*EXCEP: trabajar sólo con la bodega propia en vales de stock'), (7023, '*EXCEP: no elegir ni agregar clientes en boletas'), (7024, '*EXCEP: no elegir ni agregar clientes en notas de venta'),
  (7500, 'Cambiar el estado de despacho de facturas'), (7501, 'Cambiar el estado de despacho de facturas (otro acceso)'), (8888, 'Ver la caja diaria de todas las sucursales'),
  (9550, 'Agregar tipos de cliente'), (9551, 'Agregar tipos de lugar de entrega'), (9552, 'Agregar y eliminar asignaciones de folios'),
  (9554, 'Agregar sectores y rutas de despacho y asignarles comunas'), (20000, 'Asignar otra sucursal a facturas y notas'), (20001, 'Eliminar facturas exentas del listado de facturas y notas'),
  (20002, 'Cambiar el estado de cotizaciones');
CREATE TABLE AsignacionPermiso(IdUsuario VARCHAR(30) NOT NULL, IdPermiso INT NOT NULL, PRIMARY KEY(IdUsuario, IdPermiso));
CREATE TABLE PC(Id INT PRIMARY KEY, Nombre VARCHAR(50) NOT NULL, IP VARCHAR(50) NOT NULL);
CREATE TABLE PCConexion(IdUsuario VARCHAR(30) NOT NULL, IdPC INT NOT NULL, PRIMARY KEY(IdUsuario, IdPC));
-- Dia: 0=lunes .. 6=domingo (UtilFechas.diaSemana); HoraIni y HoraFin como Hora.getSQL() (hhmmss).
CREATE TABLE HoraConexion(IdUsuario VARCHAR(30) NOT NULL, Dia INT NOT NULL, HoraIni INT NOT NULL, HoraFin INT NOT NULL);
CREATE TABLE OtraEmpresa(Id INT PRIMARY KEY, Rut VARCHAR(20) NOT NULL, Nombre VARCHAR(100) NOT NULL);
CREATE TABLE AccesoListaPreciosOE(IdUsuario VARCHAR(30) NOT NULL, IdOtraEmpresa INT NOT NULL, PRIMARY KEY(IdUsuario, IdOtraEmpresa));
CREATE TABLE AccesoStockOE(IdUsuario VARCHAR(30) NOT NULL, IdOtraEmpresa INT NOT NULL, PRIMARY KEY(IdUsuario, IdOtraEmpresa));
-- Sucursales donde el usuario autoriza precios bajos (PB) y ventas sin crédito (VSC).
CREATE TABLE SucursalPB(IdUsuario VARCHAR(30) NOT NULL, IdSucursal INT NOT NULL, PRIMARY KEY(IdUsuario, IdSucursal));
CREATE TABLE SucursalVSC(IdUsuario VARCHAR(30) NOT NULL, IdSucursal INT NOT NULL, PRIMARY KEY(IdUsuario, IdSucursal));

-- Parámetros de conexión de los servidores (reutil2.Servidor, reutil3.Servidor leen CONFIG).
CREATE TABLE CONFIG(NombreHost VARCHAR(100), PuertoRMI INT, PuertoRMI2 INT, PuertoDatos INT, PuertoDatos2 INT);
-- LogSQL no registra INSERT/DELETE de IMPRESION; SCon trata aparte DELETE FROM NotifEmail.
CREATE TABLE IMPRESION(Id INT PRIMARY KEY);
CREATE TABLE NotifEmail(Id INT PRIMARY KEY);

-- Tablas que Cacheado.init nombra (CacheEmpresa lee Id y los campos indicados).
CREATE TABLE Banco(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE Bodega(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE CanalVenta(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Cargo(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Categoria(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE CentroCosto(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE Ciudad(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Clasificacion(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Cliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Comuna(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ConceptoContable(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ContactoCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE CondicionPago(Id INT PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE CuentaContable(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Empleado(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Impresora(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ListaComisionesSP(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ListaPrecios(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE LugarEntregaCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Marca(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Modelo(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE MotivoCompra(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE PondPXC(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Producto(Id INT PRIMARY KEY, Codigo VARCHAR(30), Descripcion VARCHAR(200));
CREATE TABLE Proveedor(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Region(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE RutaDespacho(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE SubCategoria(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Sucursal(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE TipoAbonoCuenta(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoCargoCuenta(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoGasto(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoLugarEntregaCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE EstadoListaPagosV(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ModoContactoCliente(Id INT PRIMARY KEY, NombreCorto VARCHAR(30));
CREATE TABLE MotivoListaPagosV(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Pais(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Puerto(Id INT PRIMARY KEY, Nombre VARCHAR(100));

-- Opciones de la empresa (CatalogService_.getIntOption, getString y los save...Options): Valor entero y Texto.
-- Una opción que no está vale 0. Las que AppContext lee al conectarse van con su valor inicial.
CREATE TABLE Opcion(Nombre VARCHAR(60) PRIMARY KEY, Valor BIGINT DEFAULT 0 NOT NULL, Texto VARCHAR(2000) DEFAULT '' NOT NULL);
INSERT INTO Opcion(Nombre, Valor) VALUES
  ('PortalMipyme', 0), ('PricesWithVat', 0), ('accountsEnabled', 0), ('altBoletaPreview', 0), ('autoPricing', 0), ('bookSketchEnabled', 0),
  ('booksEnabled', 1), ('canAnnul', 1), ('canViewSii', 0), ('cashOptionEnabled', 0), ('catalogEnabled', 0), ('chequesIncluded', 0), ('claimsEnabled', 0),
  ('contactosHabilitados', 0), ('courierMode', 0), ('customPrinter', 0), ('detailEnabled', 0), ('directPrinting', 0), ('dispatchEnabled', 0),
  ('dispatchOrdersEnabled', 0), ('electronicInvoicing', 0), ('electronicSending', 0), ('electronicSinglePage', 0), ('emailDteEnabled', 0),
  ('esGerente', 0), ('exportEnabled', 0), ('extendedMode', 0), ('extraMarginEnabled', 0), ('extraValueEnabled', 0), ('factoringEnabled', 0),
  ('fechaOcRequerida', 0), ('fundsEnabled', 0), ('guiaPrinterEnabled', 0), ('guidesEnabled', 1), ('hideAccountingPeriod', 0), ('hideBankPayments', 0),
  ('hideClientSelection', 0), ('hideDeliveryData', 0), ('hideDeliveryPlace', 0), ('hideDispatch', 0), ('hideDriverVehicle', 0), ('hidePriceLists', 0),
  ('hideReceptionData', 0), ('hideServiceButton', 0), ('hideServices', 0), ('isDirectPrinting', 0), ('isExternalDte', 0), ('limitedReportAccess', 0),
  ('localPrinting', 0), ('lotsEnabled', 0), ('mergeEqualLines', 0), ('minimalCustomerData', 0), ('movementGuideEnabled', 0), ('multiCompany', 0),
  ('negativeStockEnabled', 0), ('noElectronicExportNotes', 0), ('noteRemarks', 0), ('observationsEnabled', 1), ('onlineValidation', 0),
  ('periodsEnabled', 0), ('posMode', 0), ('priceListsEnabled', 1), ('priceMode', 0), ('printModeEnabled', 0), ('printThreeCopies', 0),
  ('printTwoCopies', 0), ('productionOrdersEnabled', 0), ('quantityPricesEnabled', 0), ('rawMaterialsEnabled', 0), ('readEnabled', 0), ('readOnly', 0),
  ('referencesEnabled', 1), ('remotePrinting', 0), ('restrictPaymentTypes', 0), ('restrictedMode', 0), ('rutRequired', 0),
  ('secondaryPermissionEnabled', 0), ('sellerLogin', 0), ('sendsToClients', 0), ('serialsEnabled', 0), ('servicesEnabled', 0), ('settlementEnabled', 0),
  ('showCosts', 0), ('showDteLogos', 0), ('showHidden', 0), ('showMargins', 0), ('showPrices', 1), ('simplifiedMode', 0), ('singleBranch', 0),
  ('singleSection', 0), ('skipNoteComments', 0), ('storedPdfEnabled', 0), ('ticketsEnabled', 0), ('useExtraTaxes', 0), ('userIsSeller', 0),
  ('vouchersEnabled', 0), ('warehousesEnabled', 0), ('workOrdersEnabled', 0);
INSERT INTO Opcion(Nombre, Valor) VALUES
  ('pais', 1), ('opFProd_poderOmitirCodigo', 0), ('opFProd_cursorEnDescripcion', 0), ('opFProd_codigoAuto', 0), ('opFProd_codigoAutoIni', 1),
  ('opFProd_poderIndicarCategoria', 0), ('opFProd_categoriaObligatoria', 0), ('nroInicialPagoV', 1), ('imprimirComprobantePagoV', 0),
  ('nChequeObligV', 0), ('nValeVistaObligV', 0), ('cuentaChequeObligV', 0), ('plazaChequeOblig', 0), ('nroInicialPagoC', 1),
  ('origenCajaPorDefectoC', 0), ('imprimirComprobantePagoC', 0), ('nChequeObligC', 0), ('nValeVistaObligC', 0), ('nroInicialOT', 1),
  ('poderImpOTSinValores', 0), ('permitirOTSinDet', 0), ('diasValidezOT', 0), ('nroInicialCot', 1), ('incrementoCot', 1), ('nroInicialNV', 1),
  ('incrementoNV', 1), ('tipoGuiaPorDefecto', 50), ('tipoFacturaPD', 30), ('tipoDTEBV', 35), ('askBeforePrint', 1);
-- Empleados a quienes se avisa de las notas de venta y de las guías pendientes (save...Options), en su orden.
CREATE TABLE EmpleadoAvisoNV(IdEmpleado INT PRIMARY KEY, Orden INT NOT NULL);
CREATE TABLE EmpleadoGuiaPendiente(IdEmpleado INT PRIMARY KEY, Orden INT NOT NULL);
INSERT INTO Opcion(Nombre, Valor, Texto) VALUES('modoPrecio', 0, ''), ('modoPrecioDetalle', 0, ''), ('decimalesPrecio', 0, ''), ('modoVistaPrecios', 2, ''),
  ('modoFactorPrecio', 0, 'M'), ('categoriaPorDefectoOT', 0, '');
-- Aviso de pocos folios por tipo de documento electrónico (código del SII): Umbral -1 es no avisar.
CREATE TABLE AlarmaFolios(TipoDocumento INT PRIMARY KEY, Umbral INT DEFAULT -1 NOT NULL);
INSERT INTO AlarmaFolios(TipoDocumento) VALUES(33), (34), (39), (41), (43), (46), (52), (56), (61), (110), (111), (112);

-- Sucursales de la empresa (CatalogService_: reutil.Sucursal y facturacion.ent.Branch); el usuario tiene la sucursal de su
-- empleado (Empleado.IdSucursal, más abajo).
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS Fono VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Sucursal ADD (IdPersona INT DEFAULT 0 NOT NULL,
  DireccionPostal VARCHAR(200) DEFAULT '' NOT NULL, IdComunaPostal INT DEFAULT 0 NOT NULL, Fono2 VARCHAR(30) DEFAULT '' NOT NULL,
  Fax VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL, EsCM INT DEFAULT 0 NOT NULL,
  CodigoSII INT DEFAULT 0 NOT NULL, Contacto VARCHAR(100) DEFAULT '' NOT NULL, Comentario VARCHAR(500) DEFAULT '' NOT NULL, DespachoAqui INT DEFAULT 0 NOT NULL,
  FacturacionAqui INT DEFAULT 0 NOT NULL, CompraAqui INT DEFAULT 0 NOT NULL, IdBodega INT DEFAULT 0 NOT NULL, IdBodegaDev INT DEFAULT 0 NOT NULL,
  IdListaUnica INT DEFAULT 0 NOT NULL, HoraConfFechaEmis INT, Inactiva INT DEFAULT 0 NOT NULL, TextoCabecera VARCHAR(500) DEFAULT '' NOT NULL);
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(1, 'Ver datos de la empresa y sus sucursales'), (2, 'Modificar datos de la empresa y sus sucursales');

-- Vendedores (CatalogService_: facturacion.ent.Seller): un empleado que vende, con su código, comisión, descuentos máximos y sueldo.
-- Su nombre, RUT e Inactivo son los del empleado.
CREATE TABLE Vendedor(IdEmpleado INT PRIMARY KEY, Codigo VARCHAR(20) DEFAULT '' NOT NULL, IdListaComisiones INT DEFAULT 0 NOT NULL,
  PorcComision DECIMAL(10,4) DEFAULT 0 NOT NULL, MaxDctoContado DECIMAL(10,4) DEFAULT 0 NOT NULL, MaxDctoCredito DECIMAL(10,4) DEFAULT 0 NOT NULL,
  SueldoBase INT DEFAULT 0 NOT NULL, BonoMovilizacion INT DEFAULT 0 NOT NULL, BonoColacion INT DEFAULT 0 NOT NULL, OtroBono INT DEFAULT 0 NOT NULL,
  Observaciones VARCHAR(500) DEFAULT '' NOT NULL, CargoFirma VARCHAR(100) DEFAULT '' NOT NULL);
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(701, 'Ver vendedores'), (702, 'Agregar, modificar y eliminar vendedores');

-- Valores del dólar, del euro y de la UF por día y de la UTM por mes (AAAAMM) (CatalogService_).
CREATE TABLE ValorDolar(Fecha DATE PRIMARY KEY, Valor DECIMAL(14,4) NOT NULL);
CREATE TABLE ValorEuro(Fecha DATE PRIMARY KEY, Valor DECIMAL(14,4) NOT NULL);
CREATE TABLE ValorUF(Fecha DATE PRIMARY KEY, Valor DECIMAL(14,4) NOT NULL);
CREATE TABLE ValorUTM(Anomes INT PRIMARY KEY, Valor BIGINT NOT NULL);

-- DataAccess_ (inicio del cliente y nombres de catálogo): solicitudes de venta (Estado como
-- facturacion.ent.AuthorizationRequest: 2 sin respuesta) y el código de las cuentas contables.
CREATE TABLE SolicitudVenta(Id INT PRIMARY KEY, Estado INT DEFAULT 2 NOT NULL);
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Codigo VARCHAR(20);

-- DataAccess_ (documentos de venta y compra): cabecera con los totales que calcula el servidor (Nula 1: anulado; Compra 1 e
-- IdProveedor: de compra; Saldo: lo que falta pagar), líneas, y movimientos de stock (el stock de un producto en una bodega es
-- su suma). Las mismas tablas que los informes (ReportService_) leen, más la bodega, la glosa y los datos de cada línea.
CREATE TABLE IF NOT EXISTS Documento(Id INT AUTO_INCREMENT PRIMARY KEY, Compra INT DEFAULT 0 NOT NULL, Tipo INT NOT NULL, Numero BIGINT NOT NULL,
  Fecha INT NOT NULL, FechaVencimiento INT DEFAULT 0 NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, IdProveedor INT DEFAULT 0 NOT NULL,
  IdVendedor INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, IdPeriodoContable INT DEFAULT 0 NOT NULL, IdCentroCosto INT DEFAULT 0 NOT NULL,
  IdCondicionPago INT DEFAULT 0 NOT NULL, IdMotivoCompra INT DEFAULT 0 NOT NULL, IdCuentaContable INT DEFAULT 0 NOT NULL,
  Factorizada INT DEFAULT 0 NOT NULL, Modalidad INT DEFAULT 0 NOT NULL, Exento BIGINT DEFAULT 0 NOT NULL, Neto BIGINT DEFAULT 0 NOT NULL, IVA BIGINT DEFAULT 0 NOT NULL,
  IVANoRecuperable BIGINT DEFAULT 0 NOT NULL, OtrosImp BIGINT DEFAULT 0 NOT NULL, Total BIGINT DEFAULT 0 NOT NULL, Saldo BIGINT DEFAULT 0 NOT NULL,
  Nula INT DEFAULT 0 NOT NULL);
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodega INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Glosa VARCHAR(500) DEFAULT '' NOT NULL;
-- El requestId con que el cliente envió una solicitud de nota de crédito (CatalogService_.saveRequest: no la guarda dos veces).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdEnvio BIGINT DEFAULT 0 NOT NULL;
-- La hora de cada sucursal en las opciones de los documentos de venta (CatalogService_.getSalesDocOptions; Hora hhmmss).
CREATE TABLE IF NOT EXISTS ConfFechaSucursal(IdSucursal INT PRIMARY KEY, Hora INT NOT NULL);
CREATE TABLE IF NOT EXISTS DetalleDocumento(IdDocumento INT NOT NULL, Linea INT NOT NULL, IdProducto INT NOT NULL, Cantidad DECIMAL(18,4) NOT NULL,
  Precio DECIMAL(18,4) NOT NULL, Costo DECIMAL(18,4) DEFAULT 0 NOT NULL, Total BIGINT NOT NULL, PRIMARY KEY(IdDocumento, Linea));
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Codigo VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Descuento DECIMAL(18,4) DEFAULT 0 NOT NULL;
-- Lo entregado de una línea de guía cuando es menos que su cantidad (NULL: toda).
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Entregada DECIMAL(18,4);
-- La clase de cada línea (DocumentLine.lineType: 0 producto, 4 servicio, 1 recargo, 2 descuento, 10 y 11 textos), el porcentaje de un recargo o descuento,
-- si es exenta y sobre qué monto se toma ese porcentaje (DocumentLine.applyBase: 0 el original, 1 el ya descontado/recargado).
ALTER TABLE DetalleDocumento ADD (TipoLinea INT DEFAULT 0 NOT NULL, Porcentaje DECIMAL(9,4) DEFAULT 0 NOT NULL, Exento INT DEFAULT 0 NOT NULL, Base INT DEFAULT 0 NOT NULL);
-- El siniestro de un documento; los botellones y dispensadores que envía y retira (en arriendo fijo, comodato y arriendo variable);
-- los lotes asignados a una línea de un vale (CatalogService_.saveLots: el código del lote, o varios con su cantidad).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Siniestro VARCHAR(50) DEFAULT '' NOT NULL;
CREATE TABLE IF NOT EXISTS MovimientoEnvases(IdDocumento INT PRIMARY KEY, BotEnviados INT DEFAULT 0 NOT NULL, BotRetBuenos INT DEFAULT 0 NOT NULL,
  BotRetMalos INT DEFAULT 0 NOT NULL, DispFijoEnv INT DEFAULT 0 NOT NULL, DispFijoRet INT DEFAULT 0 NOT NULL, DispComodatoEnv INT DEFAULT 0 NOT NULL,
  DispComodatoRet INT DEFAULT 0 NOT NULL, DispVariableEnv INT DEFAULT 0 NOT NULL, DispVariableRet INT DEFAULT 0 NOT NULL);
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Lotes VARCHAR(500) DEFAULT '' NOT NULL;
-- Quién registró el documento (DataAccess_.guardar); de las solicitudes de nota de crédito (CatalogService_), su estado (0 emitida, 1 aceptada, 2 rechazada)
-- y la nota de crédito asignada (número y tipo; 0 ninguna); facturas de compra con el pago retenido (PagoRetenido 1); la observación de una línea (DataAccess_.updateObservation).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Usuario VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS EstadoSolicitud INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS NumeroNC BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS TipoNC INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS PagoRetenido INT DEFAULT 0 NOT NULL;
-- El día en que se registró el documento (aaaammdd; el "Período Registro" de los listados de documentos por pagar y de Totales Descuadrados) y su hora (hh:mm:ss).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS FechaRegistro INT DEFAULT EXTRACT(YEAR FROM CURRENT_DATE)*10000+EXTRACT(MONTH FROM CURRENT_DATE)*100+EXTRACT(DAY FROM CURRENT_DATE);
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS HoraRegistro VARCHAR(8) DEFAULT '' NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
CREATE TABLE IF NOT EXISTS MovimientoStock(Id INT AUTO_INCREMENT PRIMARY KEY, Fecha INT NOT NULL, IdBodega INT NOT NULL, IdProducto INT NOT NULL,
  Cantidad DECIMAL(18,4) NOT NULL, Costo DECIMAL(18,4) DEFAULT 0 NOT NULL, IdDocumento INT DEFAULT 0 NOT NULL);
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS LimiteCredito BIGINT DEFAULT 0 NOT NULL;
INSERT INTO Permiso(Id, Descripcion) VALUES(130, 'Anular documentos');
INSERT INTO Permiso(Id, Descripcion) VALUES(131, 'Anular documentos del día');

-- Productos, unidades de medida y sustratos de las órdenes de trabajo (CatalogService_: facturacion.ent.Product2, Unidad, SubstrateOption).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS CodigoBarras VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdSubCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdUnidad INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS ControlStock INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS StockMin DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS StockMax DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Kilos DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS CostoPromedio DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS CostoReferencia DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Ubicacion VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS FichaTecnica VARCHAR(300) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Vende INT DEFAULT 1 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Reposicion INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdPrecioCantidad INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS DescripcionExtendida VARCHAR(2000) DEFAULT '' NOT NULL;
CREATE TABLE Unidad(Id INT PRIMARY KEY, NombreCorto VARCHAR(20) DEFAULT '' NOT NULL, Descripcion VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE Sustrato(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, IdProducto INT DEFAULT 0 NOT NULL,
  Cantidad DECIMAL(18,4) DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
-- Precios por cantidad (Producto.IdPrecioCantidad): desde cada cantidad, el precio por el factor (o dividido, según modoFactorPrecio).
CREATE TABLE TablaFactor(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE RangoFactor(IdTabla INT NOT NULL, Desde DECIMAL(18,4) NOT NULL, Factor DECIMAL(18,6) NOT NULL, PRIMARY KEY(IdTabla, Desde));
-- Plantillas de descripción de los detalles (nombre y texto).
CREATE TABLE PlantillaDescripcion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Texto VARCHAR(4000) DEFAULT '' NOT NULL);
-- Precio de compra de cada producto con cada proveedor, y el código que el proveedor le da.
CREATE TABLE PrecioProveedor(IdProducto INT NOT NULL, IdProveedor INT NOT NULL, PrecioNeto DECIMAL(18,4) DEFAULT 0 NOT NULL,
  PrecioAlternativo DECIMAL(18,4) DEFAULT 0 NOT NULL, CodigoProveedor VARCHAR(50) DEFAULT '' NOT NULL, Observacion VARCHAR(500) DEFAULT '' NOT NULL,
  PRIMARY KEY(IdProducto, IdProveedor));
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(103, 'Modificar y eliminar productos'), (180, 'Agregar productos'), (435, 'Sustratos');

-- DataAccess_ (fichas de catálogo): datos de clientes (Bloqueado, Inactivo: 1 sí), sus sucursales (CasaMatriz 1: la matriz),
-- bodegas, cuentas bancarias, empleados, centros de costo, categorías, comunas, regiones y contactos de clientes y proveedores.
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Giro VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Fono VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Bloqueado INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Nacional INT DEFAULT 1 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS NombreCorto VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Notas VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdListaPrecios INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdCondicionPago INT DEFAULT 0 NOT NULL;
CREATE TABLE SucursalCliente(Id INT PRIMARY KEY, IdCliente INT NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Direccion VARCHAR(200) DEFAULT '' NOT NULL,
  IdComuna INT DEFAULT 0 NOT NULL, Fono VARCHAR(30) DEFAULT '' NOT NULL, Email VARCHAR(100) DEFAULT '' NOT NULL, CasaMatriz INT DEFAULT 0 NOT NULL);
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS IdSucursal INT DEFAULT 0 NOT NULL;
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS Inactiva INT DEFAULT 0 NOT NULL;
CREATE TABLE CuentaBancaria(Id INT PRIMARY KEY, IdBanco INT DEFAULT 0 NOT NULL, Numero VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Tipo INT DEFAULT 0 NOT NULL, Moneda INT DEFAULT 0 NOT NULL, Inactiva INT DEFAULT 0 NOT NULL);
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS IdSucursal INT DEFAULT 0 NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- Los cargos del empleado (sus EmployeeAssignment), serializados en Rangos.
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Rangos VARBINARY(100000);
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS IdCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS IdVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Categoria ADD COLUMN IF NOT EXISTS IdClasificacion INT DEFAULT 0 NOT NULL;
ALTER TABLE Comuna ADD COLUMN IF NOT EXISTS IdCiudad INT DEFAULT 0 NOT NULL;
ALTER TABLE Region ADD COLUMN IF NOT EXISTS Numero INT DEFAULT 0 NOT NULL;
ALTER TABLE Region ADD COLUMN IF NOT EXISTS Inactiva INT DEFAULT 0 NOT NULL;
-- Las 16 regiones de Chile, dato fijo: Id igual a su número (la Metropolitana, 13: Region.romanos la llama RM).
INSERT INTO Region(Id, Numero, Nombre) VALUES(1, 1, 'Tarapacá'), (2, 2, 'Antofagasta'), (3, 3, 'Atacama'), (4, 4, 'Coquimbo'), (5, 5, 'Valparaíso'),
  (6, 6, 'Libertador General Bernardo O''Higgins'), (7, 7, 'Maule'), (8, 8, 'Biobío'), (9, 9, 'La Araucanía'), (10, 10, 'Los Lagos'),
  (11, 11, 'Aysén del General Carlos Ibáñez del Campo'), (12, 12, 'Magallanes y de la Antártica Chilena'), (13, 13, 'Metropolitana de Santiago'),
  (14, 14, 'Los Ríos'), (15, 15, 'Arica y Parinacota'), (16, 16, 'Ñuble');
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Fono1 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Celular VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Notas VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS IdCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Cargo VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Departamento VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Atencion VARCHAR(100) DEFAULT '' NOT NULL;
CREATE TABLE ContactoProveedor(Id INT PRIMARY KEY, IdProveedor INT NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Cargo VARCHAR(100) DEFAULT '' NOT NULL,
  Email VARCHAR(100) DEFAULT '' NOT NULL, Fono VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL, Notas VARCHAR(500) DEFAULT '' NOT NULL);
-- Fichas de clientes (ClientDialog y los listados de clientes): fax y contacto; permiso de edición por vendedores (Client.STATUS_LOCKED,
-- STATUS_ADD_ONLY), si el PDF va con el XML y a qué e-mail, su lista de precios parcial; contactos vigentes (Inactivo 0).
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Fax VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Contacto VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS PermisoVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS EnviarPdfConXml INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS EmailPdf VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdListaParcial INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdTipoCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdRutaDespacho INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdAseguramiento INT DEFAULT 0 NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- Sucursales de clientes: más datos y vigencia (Inactiva 1). Mandantes de remates: clientes con EsMandante 1, su código, comisión (%),
-- flete, grúa y publicidad y las condiciones de cada uno.
ALTER TABLE SucursalCliente ADD (Fono2 VARCHAR(30) DEFAULT '' NOT NULL, Fax VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL,
  Comentario VARCHAR(500) DEFAULT '' NOT NULL, DespachoAqui INT DEFAULT 0 NOT NULL, FacturacionAqui INT DEFAULT 0 NOT NULL, Inactiva INT DEFAULT 0 NOT NULL);
ALTER TABLE Cliente ADD (EsMandante INT DEFAULT 0 NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL,
  Comision DECIMAL(9,4) DEFAULT 0 NOT NULL, Flete DECIMAL(18,2) DEFAULT 0 NOT NULL, Grua DECIMAL(18,2) DEFAULT 0 NOT NULL, Publicidad DECIMAL(18,2) DEFAULT 0 NOT NULL,
  CondicionComision VARCHAR(200) DEFAULT '' NOT NULL, CondicionFlete VARCHAR(200) DEFAULT '' NOT NULL, CondicionGrua VARCHAR(200) DEFAULT '' NOT NULL,
  CondicionPublicidad VARCHAR(200) DEFAULT '' NOT NULL);
-- Contactos con clientes (la gestión de un vendedor, su modo, y la próxima) y futuros contactos de cobranza (Hora hhmmss; quién y cuándo se registró).
CREATE TABLE IF NOT EXISTS ContactoConCliente(Id INT PRIMARY KEY, IdCliente INT DEFAULT 0 NOT NULL, IdVendedor INT DEFAULT 0 NOT NULL, Fecha INT, IdModo INT DEFAULT 0 NOT NULL,
  FechaProx INT, IdModoProx INT DEFAULT 0 NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Atencion VARCHAR(100) DEFAULT '' NOT NULL,
  Departamento VARCHAR(100) DEFAULT '' NOT NULL, Email VARCHAR(100) DEFAULT '' NOT NULL, Fono VARCHAR(30) DEFAULT '' NOT NULL, Observaciones VARCHAR(4000) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS SeguimientoCobranza(Id INT PRIMARY KEY, IdCliente INT DEFAULT 0 NOT NULL, IdContacto INT DEFAULT 0 NOT NULL, Fecha INT, Hora INT DEFAULT 0 NOT NULL,
  IdModo INT DEFAULT 0 NOT NULL, Asunto VARCHAR(200) DEFAULT '' NOT NULL, Notas VARCHAR(4000) DEFAULT '' NOT NULL, ObsAdicional VARCHAR(2000) DEFAULT '' NOT NULL,
  Estado INT DEFAULT 0 NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, FechaRegistro INT);
-- Fichas menores (Inactivo 1: no vigente): vigencia de marcas; herramientas (de un tipo de equipo); salas y retiradores de clientes; bodegueros
-- (empleados); conceptos de recargo; empresas de transporte.
ALTER TABLE Marca ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS Herramienta(Id INT PRIMARY KEY, Descripcion VARCHAR(200) DEFAULT '' NOT NULL, IdTipo INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS Sala(Id INT PRIMARY KEY, IdCliente INT DEFAULT 0 NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS Retirador(Id INT PRIMARY KEY, IdCliente INT DEFAULT 0 NOT NULL, Rut VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS Bodeguero(IdEmpleado INT PRIMARY KEY, Codigo VARCHAR(30) DEFAULT '' NOT NULL, IdBodega INT DEFAULT 0 NOT NULL, Notas VARCHAR(500) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS ConceptoRecargo(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS EmpresaTransporte(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, NombreCorto VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
-- Tipos de troquel y prensas (órdenes de trabajo), aseguramientos de venta, perfiles de impresión (la impresora de cada uno de 16 documentos y si pregunta).
CREATE TABLE IF NOT EXISTS TipoTroquel(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, PermiteGolpes INT DEFAULT 0 NOT NULL,
  PermiteCarreras INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS Prensa(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS Aseguramiento(Id INT PRIMARY KEY, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS PerfilImpresion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, PorDefecto INT DEFAULT 0 NOT NULL,
  Inactivo INT DEFAULT 0 NOT NULL, Impresora01 INT DEFAULT 0 NOT NULL, Dialogo01 INT DEFAULT 0 NOT NULL, Impresora02 INT DEFAULT 0 NOT NULL, Dialogo02 INT DEFAULT 0 NOT NULL, Impresora03 INT DEFAULT 0 NOT NULL, Dialogo03 INT DEFAULT 0 NOT NULL, Impresora04 INT DEFAULT 0 NOT NULL, Dialogo04 INT DEFAULT 0 NOT NULL,
  Impresora05 INT DEFAULT 0 NOT NULL, Dialogo05 INT DEFAULT 0 NOT NULL, Impresora06 INT DEFAULT 0 NOT NULL, Dialogo06 INT DEFAULT 0 NOT NULL, Impresora07 INT DEFAULT 0 NOT NULL, Dialogo07 INT DEFAULT 0 NOT NULL, Impresora08 INT DEFAULT 0 NOT NULL, Dialogo08 INT DEFAULT 0 NOT NULL,
  Impresora09 INT DEFAULT 0 NOT NULL, Dialogo09 INT DEFAULT 0 NOT NULL, Impresora10 INT DEFAULT 0 NOT NULL, Dialogo10 INT DEFAULT 0 NOT NULL, Impresora11 INT DEFAULT 0 NOT NULL, Dialogo11 INT DEFAULT 0 NOT NULL, Impresora12 INT DEFAULT 0 NOT NULL, Dialogo12 INT DEFAULT 0 NOT NULL,
  Impresora13 INT DEFAULT 0 NOT NULL, Dialogo13 INT DEFAULT 0 NOT NULL, Impresora14 INT DEFAULT 0 NOT NULL, Dialogo14 INT DEFAULT 0 NOT NULL, Impresora15 INT DEFAULT 0 NOT NULL, Dialogo15 INT DEFAULT 0 NOT NULL, Impresora16 INT DEFAULT 0 NOT NULL, Dialogo16 INT DEFAULT 0 NOT NULL);
-- Datos de la empresa (CompanyDataDialog): dirección y contacto, resoluciones del SII, contactos para el XML y la aceptación comercial,
-- cuenta de e-mail de los DTE; sus códigos de actividad económica en su orden.
ALTER TABLE Empresa ADD (NombreCorto VARCHAR(50) DEFAULT '' NOT NULL, Direccion VARCHAR(200) DEFAULT '' NOT NULL, IdComuna INT DEFAULT 0 NOT NULL,
  Fono1 VARCHAR(30) DEFAULT '' NOT NULL, Fono2 VARCHAR(30) DEFAULT '' NOT NULL, Fax VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL,
  Email VARCHAR(100) DEFAULT '' NOT NULL, CodigoSIISuc INT DEFAULT 0 NOT NULL, Giro VARCHAR(200) DEFAULT '' NOT NULL, Detalles VARCHAR(500) DEFAULT '' NOT NULL,
  IdBodega INT DEFAULT 0 NOT NULL, FechaResolFE INT, NResolFE BIGINT DEFAULT 0 NOT NULL, FechaResolBoleta INT, NroResolBoleta BIGINT DEFAULT 0 NOT NULL,
  TitularCertificado VARCHAR(100) DEFAULT '' NOT NULL, RutRepLegal VARCHAR(20) DEFAULT '' NOT NULL, NombreContactoXML VARCHAR(100) DEFAULT '' NOT NULL,
  FonoContactoXML VARCHAR(30) DEFAULT '' NOT NULL, EmailContactoXML VARCHAR(100) DEFAULT '' NOT NULL, NombreContactoAcepCom VARCHAR(100) DEFAULT '' NOT NULL,
  FonoContactoAcepCom VARCHAR(30) DEFAULT '' NOT NULL, EmailContactoAcepCom VARCHAR(100) DEFAULT '' NOT NULL, IdEmailFE INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS ActividadEmpresa(Orden INT PRIMARY KEY, Codigo INT NOT NULL, Nombre VARCHAR(200) DEFAULT '' NOT NULL);
-- Asistencia de empleados: por día, hora de entrada y de salida (hhmmss) y una nota.
CREATE TABLE IF NOT EXISTS Asistencia(Fecha INT NOT NULL, IdEmpleado INT NOT NULL, Entrada INT, Salida INT, Nota VARCHAR(500), PRIMARY KEY(Fecha, IdEmpleado));
-- Dirección y comuna de un centro de costo (obra), su gerencia y sus observaciones; sector de despacho de una comuna.
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS IdGerencia INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS Notas VARCHAR(2000) DEFAULT '' NOT NULL;
ALTER TABLE Comuna ADD COLUMN IF NOT EXISTS IdSector INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- Entregas programadas: cliente, su sucursal, lista de precios, turno (MORNING, AFTERNOON), días de la semana ("1,3,5"), nota, quién y cuándo; sus líneas.
CREATE TABLE IF NOT EXISTS EntregaProgramada(Id BIGINT PRIMARY KEY, IdCliente INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, IdListaPrecios INT DEFAULT 0 NOT NULL,
  ConIva INT DEFAULT 0 NOT NULL, Turno VARCHAR(20) DEFAULT '' NOT NULL, Nota VARCHAR(500) DEFAULT '' NOT NULL, Dias VARCHAR(20) DEFAULT '' NOT NULL,
  Usuario VARCHAR(30) DEFAULT '' NOT NULL, Registrada VARCHAR(30) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS EntregaProgramadaDetalle(IdEntrega BIGINT NOT NULL, Linea INT NOT NULL, IdProducto INT DEFAULT 0 NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Cantidad DECIMAL(18,4) DEFAULT 0 NOT NULL, Precio DECIMAL(18,4) DEFAULT 0 NOT NULL, PRIMARY KEY(IdEntrega, Linea));
-- El % de descuento de cada línea de una entrega programada.
ALTER TABLE EntregaProgramadaDetalle ADD COLUMN IF NOT EXISTS Descuento DECIMAL(9,4) DEFAULT 0 NOT NULL;
-- Bases de impresión de cartas y otros documentos especiales (el PrintConfig serializado); opciones: moneda, escala de cálculo de costos y
-- márgenes, datos del contratista en los tickets, carpeta de impresión a archivo.
CREATE TABLE IF NOT EXISTS BaseImpresion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, Datos VARBINARY(1000000));
-- La firma digitalizada de un empleado (su Imagen).
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS IdFirma INT DEFAULT 0 NOT NULL;
ALTER TABLE Puerto ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- Correcciones de costos (Nula 1; Revision: cuántas veces se modificó) y sus líneas: el nuevo costo unitario de cada producto.
CREATE TABLE IF NOT EXISTS CorreccionCosto(Numero INT PRIMARY KEY, NumeroOrden INT DEFAULT 0 NOT NULL, Fecha INT NOT NULL, Titulo VARCHAR(200) DEFAULT '' NOT NULL,
  Observaciones VARCHAR(2000) DEFAULT '' NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, Nula INT DEFAULT 0 NOT NULL, Revision INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS CorreccionCostoDetalle(Numero INT NOT NULL, Linea INT NOT NULL, IdProducto INT NOT NULL, CostoUnitario DECIMAL(18,4) DEFAULT 0 NOT NULL,
  CostoTotal DECIMAL(18,4) DEFAULT 0 NOT NULL, PRIMARY KEY(Numero, Linea));
-- Comisión de una línea de venta dada a mano o por las reglas de comisión (% o monto; nula: el % del vendedor).
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS ComisionPorc DECIMAL(9,4);
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS ComisionMonto BIGINT;
-- Revisiones de los detalles de una corrección de costos (sus líneas serializadas).
CREATE TABLE IF NOT EXISTS RevisionCorreccion(IdCorreccion INT NOT NULL, Numero INT NOT NULL, Fecha INT NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL,
  Detalles VARBINARY(1000000), PRIMARY KEY(IdCorreccion, Numero));
-- Fórmulas de impuestos específicos: componente base y variable de un impuesto desde una fecha.
CREATE TABLE IF NOT EXISTS FormulaEspecifica(IdImpuesto INT NOT NULL, FechaInicial INT NOT NULL, CompBase DECIMAL(18,6) DEFAULT 0 NOT NULL,
  CompVariable DECIMAL(18,6) DEFAULT 0 NOT NULL, PRIMARY KEY(IdImpuesto, FechaInicial));
INSERT INTO Opcion(Nombre, Valor, Texto) VALUES('codigoMoneda', 0, 'CLP'), ('escalaCalculo', 6, ''), ('datosContratista', 0, ''), ('rutaSalida', 0, ''),
  ('tipoLiquidacion', 43, ''), ('codigoLiquidacion', 0, 'LIQ'), ('imprimirLiquidacionSinRecepcion', 0, '');
-- Equipos de clientes (marca, modelo, serie), sus ingresos al servicio técnico (Nulo 1: anulado; Tpmh 1: "t.p.m.h."), los números de
-- ingreso registrados nulos, y el historial de cada equipo (Item correlativo por equipo; el estado de un ingreso es el de su último paso).
CREATE TABLE IF NOT EXISTS Equipo(Id INT PRIMARY KEY, IdCliente INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, IdMarca INT DEFAULT 0 NOT NULL,
  IdModelo INT DEFAULT 0 NOT NULL, NumeroSerie VARCHAR(50) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS IngresoEquipo(Numero INT PRIMARY KEY, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL,
  IdEquipo INT DEFAULT 0 NOT NULL, IdTecnico INT DEFAULT 0 NOT NULL, TipoRecepcion INT DEFAULT 0 NOT NULL, FolioRecepcion INT DEFAULT 0 NOT NULL,
  TipoEntrega INT DEFAULT 0 NOT NULL, FolioEntrega INT DEFAULT 0 NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL, Nulo INT DEFAULT 0 NOT NULL, Tpmh INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS IngresoNulo(Numero INT PRIMARY KEY, Fecha INT NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS HistorialEquipo(IdEquipo INT NOT NULL, Item INT NOT NULL, NumeroIngreso INT DEFAULT 0 NOT NULL, Fecha INT NOT NULL,
  IdEstado INT DEFAULT 0 NOT NULL, Comentario VARCHAR(4000) DEFAULT '' NOT NULL, PRIMARY KEY(IdEquipo, Item));

-- DataAccess_ (documentos relacionados): el documento IdDocumento y el documento IdRelacionado (Documento.Id).
CREATE TABLE DocumentoRelacionado(IdDocumento INT NOT NULL, IdRelacionado INT NOT NULL, PRIMARY KEY(IdDocumento, IdRelacionado));
-- Líneas relacionadas (DataAccess_.addRelation): la línea Linea de IdDocumento con la LineaRelacionada de IdRelacionado, por Cantidad; lo que
-- de una línea se marcó a la fuerza como vendido (NULL: sin marca).
CREATE TABLE IF NOT EXISTS RelacionLinea(IdDocumento INT NOT NULL, Linea INT NOT NULL, IdRelacionado INT NOT NULL, LineaRelacionada INT NOT NULL,
  Cantidad DECIMAL(18,4) NOT NULL, PRIMARY KEY(IdDocumento, Linea, IdRelacionado, LineaRelacionada));
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS VendidaForzada DECIMAL(18,4);
-- Órdenes de despacho (CatalogService_; su Documento de tipo 1005): horas hhmmss, término (NULL: sin terminar), quién y cuándo la registró,
-- estado, tipo de despacho, adónde, la empresa de transporte y el N° de su boleto, quién recibe y notas.
CREATE TABLE IF NOT EXISTS OrdenDespacho(IdDocumento INT PRIMARY KEY, HoraEmision INT DEFAULT 0 NOT NULL, FechaTermino INT, HoraTermino INT,
  Usuario VARCHAR(30) DEFAULT '' NOT NULL, FechaRegistro INT DEFAULT 0 NOT NULL, HoraRegistro INT DEFAULT 0 NOT NULL, Estado INT DEFAULT 1 NOT NULL,
  TipoDespacho INT DEFAULT 0 NOT NULL, DespacharA VARCHAR(200) DEFAULT '' NOT NULL, IdTransporte INT DEFAULT 0 NOT NULL, NumeroBoleto INT DEFAULT 0 NOT NULL,
  Receptor VARCHAR(100) DEFAULT '' NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL);
-- DataAccess_: la sucursal del cliente a que va un documento y su dirección impresa; el libro en que está registrado (0: el de su período);
-- si una factura está en ruta o despachada; los otros impuestos de un documento de compra (cuál, monto, si da crédito fiscal) y lo extra
-- de su libro de compras (facturacion.ent.PurchaseRecord serializado).
ALTER TABLE Documento ADD (IdSucursalCliente INT DEFAULT 0 NOT NULL, DireccionCliente VARCHAR(200) DEFAULT '' NOT NULL, IdComunaCliente INT DEFAULT 0 NOT NULL,
  IdLibro INT DEFAULT 0 NOT NULL, Despachada INT DEFAULT 0 NOT NULL);
-- El Lugar de Entrega y la Cond. de Entrega de una nota de venta (Emisión y Consulta de Nota de Venta) y de una cotización (Más Datos).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS LugarEntrega VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS CondicionEntrega VARCHAR(200) DEFAULT '' NOT NULL;
CREATE TABLE IF NOT EXISTS ImpuestoDocumento(IdDocumento INT NOT NULL, IdImpuesto INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, CreditoFiscal INT DEFAULT 0 NOT NULL,
  PRIMARY KEY(IdDocumento, IdImpuesto));
CREATE TABLE IF NOT EXISTS RegistroCompra(IdDocumento INT PRIMARY KEY, Datos VARBINARY(1000000));
-- De lo extra del libro de compras, lo que el libro muestra en sus columnas: neto e IVA de activo fijo, tabacos e impuesto a vehículos.
ALTER TABLE RegistroCompra ADD (NetoActivoFijo BIGINT DEFAULT 0 NOT NULL, IVAActivoFijo BIGINT DEFAULT 0 NOT NULL, TabPuros BIGINT DEFAULT 0 NOT NULL,
  TabCigarrillos BIGINT DEFAULT 0 NOT NULL, TabElaborado BIGINT DEFAULT 0 NOT NULL, ImpVehiculo BIGINT DEFAULT 0 NOT NULL);
-- Lo que una factura recibida lleva en Más Datos (PurchaseInvoiceDialog2) y su ventana vuelve a leer al rehacerla o registrar otra similar:
-- atención, comentario, cotización, guías y concepto contable (su centro de costo, motivo, cuenta y orden de compra van en sus columnas), y los centros
-- de costo de cada línea (serializados).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Atencion VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Comentario VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Cotizacion VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Guias VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdConcepto INT DEFAULT 0 NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS CentrosCosto VARBINARY(100000);
-- El remate y la Cond. de Pago escrita de una liquidación (SettlementDialog), que la Consulta de Liquidación muestra.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdRemate INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS CondicionPagoTexto VARCHAR(200) DEFAULT '' NOT NULL;
-- El tipo de documento que liquida cada especie de una liquidación (SpeciesDialog, "Tipo Doc Liquidado").
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS TipoDocLiquidado INT DEFAULT 0 NOT NULL;
-- Lo que una invoice de importación (factura de proveedor con número de referencia: RegistroFactura, InvoiceQueryDialog) lleva además de su
-- documento: banco, puerto, fechas y marcas de embarque y arribo, moneda y tipo de cambio y textos.
CREATE TABLE IF NOT EXISTS DatosInvoice(IdDocumento INT PRIMARY KEY, Referencia VARCHAR(50) DEFAULT '' NOT NULL, IdBanco INT DEFAULT 0 NOT NULL,
  IdPuerto INT DEFAULT 0 NOT NULL, FechaEmbarque INT, FechaArribo INT, Embarcada INT DEFAULT 0 NOT NULL, Arribada INT DEFAULT 0 NOT NULL,
  Moneda INT DEFAULT 0 NOT NULL, TipoCambio DECIMAL(18,6) DEFAULT 0 NOT NULL, CartaCredito VARCHAR(100) DEFAULT '' NOT NULL,
  DeclaracionImportacion VARCHAR(100) DEFAULT '' NOT NULL, Nave VARCHAR(100) DEFAULT '' NOT NULL, ConocimientoEmbarque VARCHAR(100) DEFAULT '' NOT NULL,
  CondicionEntrega VARCHAR(200) DEFAULT '' NOT NULL, Contacto VARCHAR(100) DEFAULT '' NOT NULL, Cotizacion VARCHAR(100) DEFAULT '' NOT NULL,
  CondicionPagoTexto VARCHAR(200) DEFAULT '' NOT NULL, Observaciones VARCHAR(2000) DEFAULT '' NOT NULL);
-- Los recargos internos de una compra (SurchargeDialog2: los globales, los de cada línea y sus posiciones, serializados; DataAccess_.updateSurcharges).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Recargos VARBINARY(1000000);
-- El código que cada cliente da a un producto (la ventana de notas de venta lo muestra en sus líneas).
CREATE TABLE CodigoCliente(IdProducto INT NOT NULL, IdCliente INT NOT NULL, Codigo VARCHAR(50) DEFAULT '' NOT NULL, PRIMARY KEY(IdProducto, IdCliente));
-- El costo manual de una línea de un documento de venta (la vista de facturas con costos; 0: sin costo manual).
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS CostoManual DECIMAL(18,4) DEFAULT 0 NOT NULL;
-- La cuenta de correo (CuentaEmail) con que cada sucursal envía las solicitudes de venta en línea: de precio bajo (PB) y sin crédito (VSC).
ALTER TABLE Sucursal ADD (IdCuentaEmailPB INT DEFAULT 0 NOT NULL, IdCuentaEmailVSC INT DEFAULT 0 NOT NULL);

-- Subcategorías de productos, países y tipos de gasto (CatalogService_; Region.Numero e Inactiva van con DataAccess_).
ALTER TABLE SubCategoria ADD COLUMN IF NOT EXISTS IdCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Pais ADD COLUMN IF NOT EXISTS CodigoAduana VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Pais ADD COLUMN IF NOT EXISTS Estado INT DEFAULT 0 NOT NULL;
-- Chile, dato fijo: el país 1, con que parte un proveedor nuevo y que la mantención de países no modifica ni elimina.
INSERT INTO Pais(Id, Nombre) VALUES(1, 'Chile');
ALTER TABLE TipoGasto ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE TipoGasto ADD COLUMN IF NOT EXISTS Estado INT DEFAULT 0 NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(120, 'Categorías y subcategorías de productos'), (2003, 'Agregar, modificar y eliminar tipos de gasto');

-- Proveedores (CatalogService_.getSupplier: facturacion.ent.Supplier2); sus sucursales son filas de Sucursal con IdPersona su id
-- (las de la empresa tienen IdPersona 0).
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS NombreCorto VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Giro VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS IdPais INT DEFAULT 0 NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Fono VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Fax VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Celular VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Contacto VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS IdCondicionPago INT DEFAULT 0 NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Observaciones VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Nacional INT DEFAULT 1 NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(1102, 'Modificar proveedores y sus sucursales');
-- DataAccess_ (proveedores: vigencia, cómo reciben documentos electrónicos, datos de pago; motivos de compra; estados de cotizaciones,
-- que la cotización guarda en Documento.IdEstadoCotizacion con sus marcas congelado y fresco OK, su guía interna y su estado comercial
-- (EstadoComercial: Quote.statusIds); direcciones especiales de despacho).
ALTER TABLE Proveedor ADD (Inactivo INT DEFAULT 0 NOT NULL, FonoOtro VARCHAR(30) DEFAULT '' NOT NULL, Rubro VARCHAR(100) DEFAULT '' NOT NULL,
  TipoElectronico INT DEFAULT 0 NOT NULL, EmailXml VARCHAR(100) DEFAULT '' NOT NULL, EmailPdf VARCHAR(100) DEFAULT '' NOT NULL,
  NotasPago VARCHAR(500) DEFAULT '' NOT NULL, NombreCheque VARCHAR(100) DEFAULT '' NOT NULL, RutCheque VARCHAR(20) DEFAULT '' NOT NULL);
ALTER TABLE MotivoCompra ADD (Observacion VARCHAR(500) DEFAULT '' NOT NULL, PorDefecto INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE EstadoCotizacion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, NombreCorto VARCHAR(30) DEFAULT '' NOT NULL,
  PorDefecto INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS CategoriaCotizacion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Estado INT DEFAULT 0 NOT NULL);
ALTER TABLE Documento ADD (IdEstadoCotizacion INT DEFAULT 0 NOT NULL, CongeladoOk INT DEFAULT 0 NOT NULL, FrescoOk INT DEFAULT 0 NOT NULL, GuiaInterna INT DEFAULT 0 NOT NULL,
  EstadoComercial INT DEFAULT 0 NOT NULL);
CREATE TABLE DireccionDespacho(Id INT PRIMARY KEY, Rut VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  NombreCorto VARCHAR(50) DEFAULT '' NOT NULL, Direccion VARCHAR(200) DEFAULT '' NOT NULL, IdComuna INT DEFAULT 0 NOT NULL, Fono1 VARCHAR(30) DEFAULT '' NOT NULL,
  Fono2 VARCHAR(30) DEFAULT '' NOT NULL, Fax VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL, Contacto VARCHAR(100) DEFAULT '' NOT NULL,
  Email VARCHAR(100) DEFAULT '' NOT NULL, Giro VARCHAR(100) DEFAULT '' NOT NULL, Observacion VARCHAR(500) DEFAULT '' NOT NULL);
-- DataAccess_ (guías de recepción de ropa de clientes: su habitación, sus líneas con la cantidad en reproceso y los kilos unitarios, y lo que de
-- cada línea sale en una línea de una guía de despacho).
CREATE TABLE GuiaRecepcion(Numero INT NOT NULL, Tipo INT NOT NULL, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, IdHabitacion INT DEFAULT 0 NOT NULL,
  Notas VARCHAR(1000) DEFAULT '' NOT NULL, RopaPersonal INT DEFAULT 0 NOT NULL, Reproceso INT DEFAULT 0 NOT NULL, Trabajada INT DEFAULT 0 NOT NULL,
  Nula INT DEFAULT 0 NOT NULL, PRIMARY KEY(Numero, Tipo));
CREATE TABLE DetalleGuiaRecepcion(Numero INT NOT NULL, Tipo INT NOT NULL, Linea INT NOT NULL, IdProducto INT NOT NULL, Cantidad DECIMAL(18,6) NOT NULL,
  CantidadReproceso DECIMAL(18,6) DEFAULT 0 NOT NULL, KilosUnitarios DECIMAL(18,6) DEFAULT 0 NOT NULL, PRIMARY KEY(Numero, Tipo, Linea));
CREATE TABLE DespachoRecepcion(NumeroRecepcion INT NOT NULL, TipoRecepcion INT NOT NULL, LineaRecepcion INT NOT NULL, NumeroGuia BIGINT NOT NULL,
  TipoGuia INT NOT NULL, LineaGuia INT NOT NULL, Cantidad DECIMAL(18,6) NOT NULL);
-- CatalogService_ (guías internas: un trabajo para un cliente, que una cotización nombra en Documento.GuiaInterna).
CREATE TABLE GuiaInterna(Numero INT PRIMARY KEY, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, OrdenCompra VARCHAR(50) DEFAULT '' NOT NULL,
  DetalleTrabajo VARCHAR(500) DEFAULT '' NOT NULL, OrdenTrabajo VARCHAR(50) DEFAULT '' NOT NULL, Observacion VARCHAR(500) DEFAULT '' NOT NULL, Nula INT DEFAULT 0 NOT NULL);

-- Formatos de impresión (CatalogService_): el objeto que guarda cada ventana, serializado, con nombre "documento:Clase".
CREATE TABLE ConfigImpresion(Nombre VARCHAR(100) PRIMARY KEY, Datos VARBINARY(1000000) NOT NULL);

-- DataAccess_ (imágenes y condiciones de pago): imágenes de empleados y productos (Dueno 'Empleado' o 'Producto');
-- días y la condición por defecto (PorDefecto 1).
CREATE TABLE Imagen(Id INT PRIMARY KEY, Dueno VARCHAR(20) NOT NULL, IdDueno INT NOT NULL, Nombre VARCHAR(200) DEFAULT '' NOT NULL, Datos BLOB);
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS Dias INT DEFAULT 0 NOT NULL;
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS PorDefecto INT DEFAULT 0 NOT NULL;

-- Vehículos de clientes y de despacho (CatalogService_); el estado de un vehículo de cliente es el de su cliente.
CREATE TABLE Vehiculo(Id INT PRIMARY KEY, Patente VARCHAR(20) DEFAULT '' NOT NULL, IdMarca INT DEFAULT 0 NOT NULL, IdModelo INT DEFAULT 0 NOT NULL,
  Anio INT DEFAULT 0 NOT NULL, Motor VARCHAR(50) DEFAULT '' NOT NULL, Chasis VARCHAR(50) DEFAULT '' NOT NULL, Kilometraje INT DEFAULT 0 NOT NULL,
  IdCliente INT DEFAULT 0 NOT NULL);
CREATE TABLE VehiculoDespacho(Id INT PRIMARY KEY, Patente VARCHAR(20) DEFAULT '' NOT NULL, Modelo VARCHAR(100) DEFAULT '' NOT NULL);
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS NombreCorto VARCHAR(50) DEFAULT '' NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(599, 'Vehículos de despacho'), (735, 'Vehículos de clientes');

-- DataAccess_ (listas de precios): si incluye IVA, su lista base y si está activa; el precio de cada producto en cada lista según
-- su modo (facturacion.ent.PriceList: MODE_PRICE neto y bruto, MODE_DELTA factor sobre la lista base, MARGIN_MODE margen % sobre
-- el costo del producto) y los precios especiales de un cliente.
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS IncluyeIva INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS IdListaBase INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Activa INT DEFAULT 1 NOT NULL;
CREATE TABLE PrecioLista(IdListaPrecios INT NOT NULL, IdProducto INT NOT NULL, Modo INT NOT NULL, PrecioNeto DECIMAL(18,4) DEFAULT 0 NOT NULL,
  PrecioBruto DECIMAL(18,4) DEFAULT 0 NOT NULL, Factor DECIMAL(18,6) DEFAULT 1 NOT NULL, Margen DECIMAL(18,4) DEFAULT 0 NOT NULL, PRIMARY KEY(IdListaPrecios, IdProducto));
CREATE TABLE PrecioEspecial(IdCliente INT NOT NULL, IdProducto INT NOT NULL, PrecioNeto DECIMAL(18,4) NOT NULL, PrecioBruto DECIMAL(18,4) NOT NULL,
  PRIMARY KEY(IdCliente, IdProducto));
-- Vales de stock y órdenes de producción (CatalogService_): bodega de destino (traspasos) y de trabajo (órdenes), bodeguero, quien retira, revisión (cada vez que se
-- guarda de nuevo) y la bodega de cada línea.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodegaDestino INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodegaTrabajo INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodeguero INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdRetira INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Revision INT DEFAULT 0 NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS IdBodega INT DEFAULT 0 NOT NULL;
-- El título de los vales de stock (lo piden al emitirse y lo muestran al consultarse).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Titulo VARCHAR(200) DEFAULT '' NOT NULL;
-- Documentos de compra con el pago retenido (1: PurchaseDocumentsDialog los retiene y libera).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS PagoRetenido INT DEFAULT 0 NOT NULL;
-- El orden de los vales de stock entre sí (0: su Id; StockMovementDialog2 los reordena).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Orden BIGINT DEFAULT 0 NOT NULL;
-- Órdenes de trabajo cerradas (1) o abiertas.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Cerrada INT DEFAULT 0 NOT NULL;
-- El kilometraje del vehículo de una orden de trabajo al emitirla (su dirección impresa va en DireccionCliente).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Kilometraje INT DEFAULT 0 NOT NULL;
-- Método de costeo de cada producto (0 promedio, 1 último costo), si su alarma de stock bajo ya se vio, sus códigos para cada cliente y sus materias primas.
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS MetodoCosto INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS AlarmaVista INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS CodigoCliente(IdProducto INT NOT NULL, IdCliente INT NOT NULL, Codigo VARCHAR(50) DEFAULT '' NOT NULL, PRIMARY KEY(IdProducto, IdCliente));
CREATE TABLE IF NOT EXISTS ComponenteProducto(IdProducto INT NOT NULL, Linea INT NOT NULL, IdComponente INT NOT NULL, Cantidad DECIMAL(18,6) NOT NULL,
  PRIMARY KEY(IdProducto, Linea));
-- Equivalencia en Stock de un producto: los que mueven su stock en su lugar (IdComponente), cada uno por su cantidad.
CREATE TABLE IF NOT EXISTS EquivalenciaStock(IdProducto INT NOT NULL, Linea INT NOT NULL, IdComponente INT NOT NULL, Cantidad DECIMAL(18,6) NOT NULL,
  PRIMARY KEY(IdProducto, Linea));
-- Características de productos, sus valores alternativos (uno compuesto representa a otros) y los valores de cada producto.
CREATE TABLE IF NOT EXISTS Caracteristica(Id INT PRIMARY KEY, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  TipoValor INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS ValorAlternativo(Id INT PRIMARY KEY, IdCaracteristica INT NOT NULL, NItem INT DEFAULT 0 NOT NULL, Valor VARCHAR(200) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS ValorRepresentado(IdValor INT NOT NULL, IdRepresentado INT NOT NULL, PRIMARY KEY(IdValor, IdRepresentado));
CREATE TABLE IF NOT EXISTS ProductoCaracteristica(IdProducto INT NOT NULL, IdCaracteristica INT NOT NULL, IdValor INT NOT NULL, PRIMARY KEY(IdProducto, IdCaracteristica, IdValor));
-- La regla de descuento y de margen propia de cada producto en una lista de comisiones.
CREATE TABLE IF NOT EXISTS ComisionProducto(IdListaComisiones INT NOT NULL, IdProducto INT NOT NULL, IdReglaDescuento INT DEFAULT 0 NOT NULL,
  IdReglaMargen INT DEFAULT 0 NOT NULL, PRIMARY KEY(IdListaComisiones, IdProducto));
-- Comprobantes de pagos (por clase) y los pagos de cada uno.
CREATE TABLE IF NOT EXISTS Comprobante(Clase INT NOT NULL, Numero INT NOT NULL, Fecha INT NOT NULL, IdProveedor INT DEFAULT 0 NOT NULL,
  Glosa VARCHAR(2000) DEFAULT '' NOT NULL, PRIMARY KEY(Clase, Numero));
CREATE TABLE IF NOT EXISTS ComprobantePago(Clase INT NOT NULL, Numero INT NOT NULL, IdPago INT NOT NULL, PRIMARY KEY(Clase, Numero, IdPago));
-- Los números de serie de cada línea de un documento.
CREATE TABLE IF NOT EXISTS SerieLinea(IdDocumento INT NOT NULL, Linea INT NOT NULL, Serie VARCHAR(100) NOT NULL);
-- El documento de una solicitud de precio bajo.
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Datos VARBINARY(1000000);
-- Oferta, descuento máximo (%) y margen adicional (pesos) de cada producto en cada lista de precios.
ALTER TABLE PrecioLista ADD COLUMN IF NOT EXISTS Oferta INT DEFAULT 0 NOT NULL;
ALTER TABLE PrecioLista ADD COLUMN IF NOT EXISTS DescuentoMax DECIMAL(9,4) DEFAULT 0 NOT NULL;
ALTER TABLE PrecioLista ADD COLUMN IF NOT EXISTS MargenExtra DECIMAL(18,4) DEFAULT 0 NOT NULL;
-- Las listas de precios de otras empresas que se consultan, y los lotes de productos.
CREATE TABLE IF NOT EXISTS ListaPreciosOtraEmpresa(IdOtraEmpresa INT NOT NULL, IdListaPrecios INT NOT NULL, PRIMARY KEY(IdOtraEmpresa, IdListaPrecios));
CREATE TABLE IF NOT EXISTS Lote(Id INT PRIMARY KEY, IdProducto INT NOT NULL, Numero INT DEFAULT 0 NOT NULL, Codigo VARCHAR(50) DEFAULT '' NOT NULL,
  Vencimiento INT, Observacion VARCHAR(500) DEFAULT '' NOT NULL);

-- DataAccess_ (rangos de folios): los folios autorizados de cada tipo de documento, desde-hasta, y su sucursal.
CREATE TABLE RangoFolios(Tipo INT NOT NULL, Desde BIGINT NOT NULL, Hasta BIGINT NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, PRIMARY KEY(Tipo, Desde));

-- DataAccess_ (observaciones): las de cada empleado (Fecha aaaammdd) y sus tipos.
CREATE TABLE Observacion(Id INT PRIMARY KEY, Fecha INT NOT NULL, IdEmpleado INT NOT NULL, Texto VARCHAR(2000) DEFAULT '' NOT NULL, IdTipo INT DEFAULT 0 NOT NULL);
CREATE TABLE TipoObservacion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, NombreCorto VARCHAR(30) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Caracter INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);

-- DataAccess_ (stock): si el producto controla stock y su mínimo (las mismas columnas que CatalogService_ agrega).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS ControlStock INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS StockMin DECIMAL(18,4) DEFAULT 0 NOT NULL;

-- DataAccess_ (depósitos): en una cuenta bancaria (CuentaBancaria.Id), con su tipo, quién y cuándo lo registró.
CREATE TABLE Deposito(Id INT PRIMARY KEY, Fecha INT NOT NULL, IdCuenta INT DEFAULT 0 NOT NULL, Monto DECIMAL(18,2) DEFAULT 0 NOT NULL, Tipo INT DEFAULT 0 NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, FechaRegistro INT, NumeroComprobante INT DEFAULT 0 NOT NULL);
-- Cargos en cuentas bancarias (como los depósitos: tipo TipoCargoCuenta, quién y cuándo lo registró); traspasos entre cuentas (caja y
-- caja chica: CuentaBancaria.Tipo 1 y 2, bancos 3); correcciones del saldo de una cuenta a una fecha; la cuenta por omisión de las
-- ventanas (PorDefecto 1); bancos vigentes.
CREATE TABLE CargoCuenta(Id INT PRIMARY KEY, Fecha INT NOT NULL, IdCuenta INT DEFAULT 0 NOT NULL, Monto DECIMAL(18,2) DEFAULT 0 NOT NULL, Tipo INT DEFAULT 0 NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, FechaRegistro INT);
CREATE TABLE TraspasoCuenta(Id INT PRIMARY KEY, Fecha INT NOT NULL, IdCuentaOrigen INT NOT NULL, IdCuentaDestino INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL,
  Observacion VARCHAR(500) DEFAULT '' NOT NULL, Tipo INT DEFAULT 0 NOT NULL);
-- El número que da el banco a un traspaso bancario.
ALTER TABLE TraspasoCuenta ADD COLUMN IF NOT EXISTS Numero BIGINT DEFAULT 0 NOT NULL;
CREATE TABLE CorreccionSaldo(Id INT PRIMARY KEY, IdCuenta INT NOT NULL, Fecha INT NOT NULL, Saldo BIGINT DEFAULT 0 NOT NULL);
ALTER TABLE CuentaBancaria ADD COLUMN IF NOT EXISTS PorDefecto INT DEFAULT 0 NOT NULL;
-- Las cuentas por omisión de los pagos recibidos con tarjeta de crédito o débito y de los efectuados con tarjeta de débito, vale vista,
-- transferencia o cheque.
ALTER TABLE CuentaBancaria ADD (PorDefectoTC INT DEFAULT 0 NOT NULL, PorDefectoTD INT DEFAULT 0 NOT NULL, PorDefectoPagoTD INT DEFAULT 0 NOT NULL,
  PorDefectoVV INT DEFAULT 0 NOT NULL, PorDefectoTR INT DEFAULT 0 NOT NULL, PorDefectoCH INT DEFAULT 0 NOT NULL);
ALTER TABLE Banco ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- Estados y motivos de las listas de pagos (reutil.Concepto); listas de pagos (cheques) con su estado y motivo, y sus pagos.
ALTER TABLE EstadoListaPagosV ADD (Observacion VARCHAR(500) DEFAULT '' NOT NULL, PorDefecto INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
ALTER TABLE MotivoListaPagosV ADD (Observacion VARCHAR(500) DEFAULT '' NOT NULL, PorDefecto INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE ListaPagos(Id INT PRIMARY KEY, Fecha INT, IdEstado INT DEFAULT 0 NOT NULL, IdMotivo INT DEFAULT 0 NOT NULL, Titulo VARCHAR(200) DEFAULT '' NOT NULL,
  Observacion VARCHAR(500) DEFAULT '' NOT NULL, FechaRegistro INT, HoraRegistro VARCHAR(8) DEFAULT '' NOT NULL, UsuarioRegistro VARCHAR(30) DEFAULT '' NOT NULL);
CREATE TABLE ListaPagosPago(IdLista INT NOT NULL, IdPago INT NOT NULL, PRIMARY KEY(IdLista, IdPago));
-- Contactos de cobranza con clientes (Hora hhmmss; el modo es un ModoContactoCliente); solicitudes de fondos (FormaEntregaFondos) y las
-- cuentas en que se entregan.
CREATE TABLE ContactoCobranza(Id INT PRIMARY KEY, IdCliente INT NOT NULL, IdContacto INT DEFAULT 0 NOT NULL, IdEmpleado INT DEFAULT 0 NOT NULL,
  IdModo INT DEFAULT 0 NOT NULL, Fecha INT, Hora INT, Observaciones VARCHAR(2000) DEFAULT '' NOT NULL, FechaRegistro VARCHAR(30) DEFAULT '' NOT NULL,
  Usuario VARCHAR(30) DEFAULT '' NOT NULL);
CREATE TABLE SolicitudFondos(Id INT PRIMARY KEY, Fecha INT, IdEmpleado INT DEFAULT 0 NOT NULL, IdFormaEntrega INT DEFAULT 0 NOT NULL,
  IdCentroCosto INT DEFAULT 0 NOT NULL, Proyecto VARCHAR(200) DEFAULT '' NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL);
CREATE TABLE SolicitudFondosCuenta(IdSolicitud INT NOT NULL, Linea INT NOT NULL, IdCuenta INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(IdSolicitud, Linea));
-- Rendiciones de fondos de un empleado (lo que rinde de cada solicitud), y cuadres de solicitudes con rendiciones (IdCuadre: el cuadre en que quedó; 0 por cuadrar) con los
-- fondos que quedan en cada cuenta.
ALTER TABLE SolicitudFondos ADD COLUMN IF NOT EXISTS IdCuadre INT DEFAULT 0 NOT NULL;
CREATE TABLE Rendicion(Id INT PRIMARY KEY, Fecha INT, IdEmpleado INT DEFAULT 0 NOT NULL, Folio VARCHAR(30) DEFAULT '' NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Observaciones VARCHAR(2000) DEFAULT '' NOT NULL, IdOrdenTrabajo INT DEFAULT 0 NOT NULL, IdCuadre INT DEFAULT 0 NOT NULL);
CREATE TABLE RendicionSolicitud(IdRendicion INT NOT NULL, IdSolicitud INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(IdRendicion, IdSolicitud));
-- Los documentos de compra que rinde (Documento.IdRendicion; Pago.IdRendicion: los gastos).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdRendicion INT DEFAULT 0 NOT NULL;
CREATE TABLE Cuadre(Id INT PRIMARY KEY, Fecha INT);
CREATE TABLE CuadreFondo(IdCuadre INT NOT NULL, Linea INT NOT NULL, IdCuenta INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(IdCuadre, Linea));
-- La observación de la caja diaria de cada día; sus depósitos de efectivo (DeCaja 1) con el banco y la sucursal en que se hicieron.
CREATE TABLE CajaDiaria(Dia INT PRIMARY KEY, Observacion VARCHAR(2000) DEFAULT '' NOT NULL);
ALTER TABLE Deposito ADD (DeCaja INT DEFAULT 0 NOT NULL, IdBanco INT DEFAULT 0 NOT NULL, Sucursal VARCHAR(100) DEFAULT '' NOT NULL);
-- Las cajas de que sale un depósito en efectivo (Depósito en Efectivo, DeCaja 1) y cuánto de cada una.
CREATE TABLE DepositoCaja(IdDeposito INT NOT NULL, Linea INT NOT NULL, IdCuenta INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(IdDeposito, Linea));
-- Retiros de pagos de clientes (Estado: facturacion.ent.FollowUpStatus
-- PENDING 1, DONE 2 o CANCELLED 3).
CREATE TABLE RetiroPago(Id INT PRIMARY KEY, IdCliente INT NOT NULL, FechaDisponible INT, Detalle VARCHAR(500) DEFAULT '' NOT NULL,
  ObsAdicional VARCHAR(2000) DEFAULT '' NOT NULL, ObsOtra VARCHAR(2000) DEFAULT '' NOT NULL, FechaRetiro INT, Estado INT DEFAULT 1 NOT NULL,
  FechaRegistro INT, Usuario VARCHAR(30) DEFAULT '' NOT NULL);
-- Operaciones de factoring con un proveedor (la empresa de factoring): de cheques recibidos (Tipo 1) o de facturas (Tipo 2), con sus datos de
-- contacto; sus ítems en su orden (el pago del cheque o la factura cedida, su monto, si se cobró, si el factoring lo devolvió y el vencimiento que
-- le da el factoring).
CREATE TABLE Factoring(Id INT PRIMARY KEY, Tipo INT DEFAULT 1 NOT NULL, Fecha INT, IdProveedor INT DEFAULT 0 NOT NULL, NumeroOperacion INT DEFAULT 0 NOT NULL,
  CodigoInterno VARCHAR(50) DEFAULT '' NOT NULL, MontoDoctos BIGINT DEFAULT 0 NOT NULL, Gastos BIGINT DEFAULT 0 NOT NULL, MontoCobrar BIGINT DEFAULT 0 NOT NULL,
  Observaciones VARCHAR(2000) DEFAULT '' NOT NULL, ReciboTerminado INT DEFAULT 0 NOT NULL, Contacto VARCHAR(100) DEFAULT '' NOT NULL,
  DireccionFactoring VARCHAR(200) DEFAULT '' NOT NULL, EmailContacto VARCHAR(100) DEFAULT '' NOT NULL, EmailFactoring VARCHAR(100) DEFAULT '' NOT NULL,
  FonoContacto VARCHAR(30) DEFAULT '' NOT NULL);
CREATE TABLE ItemFactoring(Id INT PRIMARY KEY, IdFactoring INT NOT NULL, Orden INT NOT NULL, IdPago INT DEFAULT 0 NOT NULL, IdDocumento INT DEFAULT 0 NOT NULL,
  Monto BIGINT DEFAULT 0 NOT NULL, Cobrado INT DEFAULT 0 NOT NULL, Devuelto INT DEFAULT 0 NOT NULL, Vencimiento INT);

-- DataAccess_ (libros): de ventas (Tipo 1), compras (2) o guías (3) de un período (Desde, Hasta aaaammdd); Estado 1 abierto,
-- 3 cerrado, 2 declarado, 5 por rectificar; los códigos que da el SII para reabrir.
CREATE TABLE Libro(Id INT PRIMARY KEY, Tipo INT NOT NULL, Desde INT NOT NULL, Hasta INT NOT NULL, Estado INT DEFAULT 1 NOT NULL,
  CodigoAutorizacion VARCHAR(50) DEFAULT '' NOT NULL, CodigoRectificacion VARCHAR(50) DEFAULT '' NOT NULL);
-- Observación de un libro (BookListDialog).
ALTER TABLE Libro ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
-- DataAccess_ (envíos al SII): cada archivo subido al SII, el EnvioDTE de un documento o el AEC de su cesión a un factoring (IdFactoring);
-- cuándo, el TrackId que dio el SII, el estado (facturacion.ent.EstadoEnvio: 4 enviado, 7 aceptado, -4 rechazado) y la glosa del SII
-- (Reparos 1: aceptado con reparos, los de la glosa).
CREATE TABLE EnvioSII(Id INT PRIMARY KEY, IdDocumento INT NOT NULL, IdFactoring INT DEFAULT 0 NOT NULL, Fecha INT NOT NULL, Hora VARCHAR(8) DEFAULT '' NOT NULL,
  TrackId BIGINT DEFAULT 0 NOT NULL, Estado INT NOT NULL, Glosa VARCHAR(2000) DEFAULT '' NOT NULL, Reparos INT DEFAULT 0 NOT NULL);

-- DataAccess_ (impresoras y cola de impresión): los datos de cada impresora; en IMPRESION, el documento que un puesto pide
-- imprimir, para quién, con qué formato y modo de copias, quién y cuándo.
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS NombreCompleto VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS Ruta VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS ModoDriver INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS Fuente VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS PorteLetra INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS AjusteX INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS AjusteY INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS AjusteED INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS FF INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS IdCodigo INT DEFAULT 0 NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS IdCodigoLibros INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Numero BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS IdAsignado INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Asignado VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS IdFormato INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS ModoCopias INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS ConDetalle INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Usuario VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Fecha INT DEFAULT 0 NOT NULL;

-- DataAccess_ (alias de comunas): otro nombre de una comuna.
CREATE TABLE AliasComuna(Id INT PRIMARY KEY, IdComuna INT NOT NULL, Nombre VARCHAR(100) NOT NULL);

-- Otras empresas (CatalogService_): AccesoStock 1 si se consulta su stock.
ALTER TABLE OtraEmpresa ADD COLUMN IF NOT EXISTS AccesoStock INT DEFAULT 0 NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(4, 'Otras empresas');

-- DataAccess_ (metas y cilindros): la meta de venta de cada vendedor por mes; los cilindros (su Z y su estado, 0 activo).
CREATE TABLE MetaVenta(Anio INT NOT NULL, Mes INT NOT NULL, IdVendedor INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(Anio, Mes, IdVendedor));
CREATE TABLE Cilindro(Id INT PRIMARY KEY, Z INT DEFAULT 0 NOT NULL, Estado INT DEFAULT 0 NOT NULL);

-- Informes (ReportService_): lo que agrupan y filtran de los documentos (Tipo: código del SII como DocumentTypes; fechas aaaammdd
-- como Fecha.getSQL2()), y los cobros y pagos con su imputación a documentos (PagoDocumento). Al final del esquema:
-- sólo agrega las columnas que nadie haya agregado antes (IF NOT EXISTS).
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdTipoCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdSector INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdRutaDespacho INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdAseguramiento INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS FechaNacimiento INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdSubCategoria INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS PeriodoContable(Id INT PRIMARY KEY, Anio INT NOT NULL, Mes INT NOT NULL);
-- Guías de despacho: TipoTraslado como el código del SII (1 venta, 3 consignación, 5 traslado interno, ...), vehículo y chofer (Empleado).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS TipoTraslado INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdVehiculo INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdChofer INT DEFAULT 0 NOT NULL;
-- El proveedor a que va una guía de Despacho a Proveedor (una guía de la empresa, IdProveedor 0): su receptor.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdProveedorReceptor INT DEFAULT 0 NOT NULL;
-- Cobros (IdCliente) y pagos a proveedores (IdProveedor; Gasto 1: de un gasto; FechaNulo aaaammddhhmmss); PagoDocumento: cuánto de cada uno se imputa a cada documento.
CREATE TABLE IF NOT EXISTS Pago(Id INT PRIMARY KEY, Numero BIGINT NOT NULL, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL,
  IdProveedor INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, IdVendedor INT DEFAULT 0 NOT NULL, TipoPago INT DEFAULT 0 NOT NULL,
  MedioPago VARCHAR(30) DEFAULT '' NOT NULL, IdCuenta INT DEFAULT 0 NOT NULL, FechaCheque INT DEFAULT 0 NOT NULL, Gasto INT DEFAULT 0 NOT NULL,
  Usuario VARCHAR(30) DEFAULT '' NOT NULL, Monto BIGINT NOT NULL, Nulo INT DEFAULT 0 NOT NULL, FechaNulo BIGINT DEFAULT 0 NOT NULL,
  UsuarioNulo VARCHAR(30) DEFAULT '' NOT NULL);
-- Cheques: su banco, número y si ya se cobró.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdBanco INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS NumeroCheque VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS Cobrado INT DEFAULT 0 NOT NULL;
-- Gastos (Gasto 1): su tipo, centro de costo, cuenta contable y descripción.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdTipoGasto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdCentroCosto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdCuentaContable INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(500) DEFAULT '' NOT NULL;
-- Gastos: el proveedor escrito, su documento (tipo y número), concepto y quién lo autoriza; cuánto va a cada sucursal.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS NombreProveedor VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS TipoDocto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS NumeroDocto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdConcepto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdAutoriza INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS GastoSucursal(IdPago INT NOT NULL, IdSucursal INT NOT NULL, Monto BIGINT NOT NULL, PRIMARY KEY(IdPago, IdSucursal));
CREATE TABLE IF NOT EXISTS PagoDocumento(IdPago INT NOT NULL, IdDocumento INT NOT NULL, Monto BIGINT NOT NULL, PRIMARY KEY(IdPago, IdDocumento));
-- La plaza de un cheque, la fecha en que se cobró, la fecha en que pasó por la caja diaria y el depósito en que se depositó; el factoring
-- de cheques que nos hizo el pago; la rendición de fondos que rinde un gasto.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS Plaza VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS FechaCobro INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS FechaCaja INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdDeposito INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdFactoring INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdRendicion INT DEFAULT 0 NOT NULL;
-- La cuenta del girador de un cheque recibido (ChequeDialog).
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS CuentaCheque VARCHAR(30) DEFAULT '' NOT NULL;
-- La nota de crédito que aplica un descuento (MedioPago 'DE'): su saldo baja en el monto del pago.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdNotaCredito INT DEFAULT 0 NOT NULL;
-- Cuándo se registró el pago (Datos Control de Pago a Proveedor y de Pago Eliminado).
ALTER TABLE Pago ADD (FechaRegistro INT, HoraRegistro VARCHAR(8) DEFAULT '' NOT NULL);
-- El banco de destino de una transferencia a un proveedor (TransferDialog2).
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdBancoDestino INT DEFAULT 0 NOT NULL;

-- DataAccess_ (locales): los locales de cada mandante, con su código y nombre.
CREATE TABLE LocalMandante(Id INT PRIMARY KEY, IdMandante INT NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL);

-- DataAccess_ (tablas de mantención; Inactivo 1: no vigente): áreas, estados de equipos, gerencias, formas de entrega de fondos,
-- departamentos de clientes, y la vigencia de clasificaciones y tipos de cargo en cuenta.
CREATE TABLE Area(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE EstadoEquipo(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Gerencia(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE FormaEntregaFondos(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Departamento(Id INT PRIMARY KEY, Descripcion VARCHAR(100) DEFAULT '' NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, IdCliente INT NOT NULL);
ALTER TABLE Clasificacion ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Clasificacion ADD COLUMN IF NOT EXISTS CategoriasSonMarcas INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoCargoCuenta ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- CatalogService_: vigencia de rutas de despacho, tipos de lugar de entrega y tipos de abono; tipos de equipo; semanas (Estado: WeeklyPeriod).
ALTER TABLE RutaDespacho ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoLugarEntregaCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoAbonoCuenta ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE TipoEquipo(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Semana(Id INT PRIMARY KEY, Desde INT NOT NULL, Hasta INT NOT NULL, Estado INT NOT NULL, Nota VARCHAR(500) DEFAULT '' NOT NULL);
-- Cierres (Cierre 1) y reaperturas (0) de días (Dia aaaammdd): quién y cuándo. Un día cerrado no recibe documentos.
CREATE TABLE CierreDiario(Id INT PRIMARY KEY, Dia INT NOT NULL, Cierre INT NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, Fecha INT NOT NULL, Hora VARCHAR(8) DEFAULT '' NOT NULL);
-- Mensajes entre usuarios (Hora hhmmss; Codigo y Param: los que manda el programa, reutil.Mensaje).
CREATE TABLE Mensaje(Id INT PRIMARY KEY, Fecha INT NOT NULL, Texto VARCHAR(4000) DEFAULT '' NOT NULL, Origen VARCHAR(30) NOT NULL, Destino VARCHAR(30) NOT NULL,
  Tema VARCHAR(200) DEFAULT '' NOT NULL, IdTema INT DEFAULT 0 NOT NULL, Codigo INT DEFAULT 0 NOT NULL, Param1 BIGINT DEFAULT 0 NOT NULL,
  Param2 INT DEFAULT 0 NOT NULL, Param3 INT DEFAULT 0 NOT NULL, Hora INT DEFAULT 0 NOT NULL);
-- Lo declarado de cada tipo de boleta en un libro de ventas.
CREATE TABLE ResumenBoletas(IdLibro INT NOT NULL, Tipo INT NOT NULL, Cuantas INT DEFAULT 0 NOT NULL, Anuladas INT DEFAULT 0 NOT NULL, Exento BIGINT DEFAULT 0 NOT NULL,
  Neto BIGINT DEFAULT 0 NOT NULL, IVA BIGINT DEFAULT 0 NOT NULL, Total BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(IdLibro, Tipo));
-- Hojas de etiquetas de códigos de barras (reutil.ConfigImpCB serializado); PorDefecto 1: la que se usa.
CREATE TABLE ConfigEtiquetas(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, PorDefecto INT DEFAULT 0 NOT NULL, Datos VARBINARY(100000));
-- Tipo de lista de precios (facturacion.ent.PriceList.type: global o parcial).
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
-- Fichas con rangos (la lista de rangos serializada): fórmulas de precios por rangos, reglas de comisión por margen y por descuento.
CREATE TABLE FormulaRangos(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
CREATE TABLE ReglaMargen(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
CREATE TABLE ReglaComision(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
-- Períodos contables: si sus ventas y compras están cerradas, y los saldos de IVA que arrastra.
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS VentasCerradas INT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS ComprasCerradas INT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS SaldoAnterior BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS Recargos BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS Imputaciones BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS Remanente BIGINT DEFAULT 0 NOT NULL;
-- Aprobación de órdenes de compra: quién y cuándo.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Aprobada INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS AprobadaPor VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS FechaAprobacion INT DEFAULT 0 NOT NULL;
-- Observación de pago de una orden de compra (PurchaseOrderListDialog).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS NotaPago VARCHAR(500) DEFAULT '' NOT NULL;
-- Las versiones anteriores de una orden de compra o cotización (serializadas), cada una con su número de revisión (Documento.Revision: la vigente).
CREATE TABLE IF NOT EXISTS RevisionDocumento(IdDocumento INT NOT NULL, Revision INT NOT NULL, Datos VARBINARY(10000000), PRIMARY KEY(IdDocumento, Revision));
-- Lo que el paso 2 de una orden de compra lleva (contacto, condiciones, cotización, entrega, bodega: CatalogService_.DATOS_OC, serializado); de una orden
-- de trabajo por horas, sus horas, valor hora, empleado y totales (CatalogService_.DATOS_HORAS); de una desde presupuesto, sus Más Datos (DATOS_OT); de una de etiquetas, sus datos (DATOS_ETIQUETAS);
-- de una cotización, su dirección con su contacto y sus otros Más Datos y Notas (DataAccess_.DATOS_COT); de una nota de venta, sus Más Datos (DataAccess_.DATOS_NOTA).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS DatosOrden VARBINARY(1000000);
-- La Fecha de Entrega de una nota de venta (0: INMEDIATA o sin fecha), que muestran y filtran sus listados (DataAccess_.guardarDespachoNota).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS FechaEntrega INT DEFAULT 0 NOT NULL;
-- El CAF (archivo de folios autorizados del SII) de cada rango y su fecha de autorización.
ALTER TABLE RangoFolios ADD COLUMN IF NOT EXISTS FechaAutorizacion INT DEFAULT 0 NOT NULL;
ALTER TABLE RangoFolios ADD COLUMN IF NOT EXISTS Caf VARCHAR(20000) DEFAULT '' NOT NULL;
-- Ciudades de una región, modelos de una marca, vigencia de tipos de cliente y modos de contacto; sectores de despacho; feriados.
ALTER TABLE Ciudad ADD COLUMN IF NOT EXISTS IdRegion INT DEFAULT 0 NOT NULL;
ALTER TABLE Modelo ADD COLUMN IF NOT EXISTS IdMarca INT DEFAULT 0 NOT NULL;
ALTER TABLE Modelo ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE ModoContactoCliente ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE ModoContactoCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE SectorDespacho(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, NombreCorto VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Feriado(Id INT PRIMARY KEY, Fecha INT NOT NULL, Observacion VARCHAR(200) DEFAULT '' NOT NULL);
-- Cartas de presentación (sus párrafos, serializados) y las nulas.
CREATE TABLE CartaPresentacion(Numero INT PRIMARY KEY, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, IdVendedor INT DEFAULT 0 NOT NULL, Nula INT DEFAULT 0 NOT NULL,
  Items VARBINARY(1000000));
-- El contacto (atención, departamento, e-mail) de una carta de presentación, serializado.
ALTER TABLE CartaPresentacion ADD COLUMN IF NOT EXISTS Contacto VARBINARY(100000);

-- Recargos (Tipo 1) y descuentos (Tipo 2) de remates (CatalogService_: Product2 con itemType; IdRemate e IdLinea: el documento y la línea a que
-- se agregó), y remates (facturacion.ent.Remate; sus etapas como bits: 1 selección de especies, 2 loteo, 4 adjudicación, 8 facturación, 16 liquidación).
CREATE TABLE IF NOT EXISTS RecargoDescuento(Id INT PRIMARY KEY, Tipo INT NOT NULL, Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Porcentaje DECIMAL(18,4) DEFAULT 0 NOT NULL,
  Neto DECIMAL(18,4) DEFAULT 0 NOT NULL, Bruto DECIMAL(18,4) DEFAULT 0 NOT NULL, AplicaA INT DEFAULT 0 NOT NULL, Base INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL,
  ComisionMartillo INT DEFAULT 0 NOT NULL, PorOmision INT DEFAULT 0 NOT NULL, ConfirmarValor INT DEFAULT 0 NOT NULL, IdRemate INT DEFAULT 0 NOT NULL, IdLinea INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS Remate(Id INT PRIMARY KEY, Numero INT DEFAULT 0 NOT NULL, Fecha INT, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Codigo VARCHAR(30) DEFAULT '' NOT NULL, Comentario VARCHAR(300) DEFAULT '' NOT NULL, TituloActa VARCHAR(200) DEFAULT '' NOT NULL, PorcGarantia DECIMAL(18,4) DEFAULT 0 NOT NULL,
  Inactivo INT DEFAULT 0 NOT NULL, PorOmision INT DEFAULT 0 NOT NULL, SeleccionEspecies INT DEFAULT 0 NOT NULL, Loteo INT DEFAULT 0 NOT NULL,
  Adjudicacion INT DEFAULT 0 NOT NULL, Facturacion INT DEFAULT 0 NOT NULL, Liquidacion INT DEFAULT 0 NOT NULL);
-- Ítems de liquidación de remates guardados como productos (TipoItem: Product2.ADVERTISING_TYPE publicidad, TYPE_COMMISSION comisión,
-- TYPE_CRANE_EXPENSE movimiento de grúa), con su monto o porcentaje, modo, clase y si es exento (TipoIVA 1).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS TipoItem INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Monto DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Porcentaje DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Modo INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Clase INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS TipoIVA INT DEFAULT 0 NOT NULL;
-- El impuesto adicional del producto (ProductDetailDialog: a lo más uno; 0 ninguno).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdImpuestoAdicional INT DEFAULT 0 NOT NULL;
-- Opciones de exportación a la página web (PriceExportDialog): listas de precios a exportar con su código externo y si envían el
-- descuento, y bodegas "internet" que agrupan bodegas reales.
CREATE TABLE IF NOT EXISTS ListaPreciosWeb(IdLista INT PRIMARY KEY, CodigoExterno VARCHAR(50) DEFAULT '' NOT NULL, EnviaDescuento INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS BodegaWeb(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS BodegaWebDetalle(IdBodegaWeb INT NOT NULL, IdBodega INT NOT NULL, PRIMARY KEY(IdBodegaWeb, IdBodega));
-- Listado de facturadores electrónicos del SII (ElectronicBillerListDialog): RUT sin dígito verificador y su e-mail de intercambio
-- ("s": la casilla del sistema de facturación gratuito del SII).
CREATE TABLE IF NOT EXISTS FacturadorElectronico(Rut INT PRIMARY KEY, Email VARCHAR(100) DEFAULT '' NOT NULL);
-- Intercambio de DTE por e-mail (la casilla de intercambio: Empresa.IdEmailFE). DteRecibido: cada DTE de un EnvioDTE leído de la casilla
-- (requestReread; IdEnvio: su archivo XML), con su XML, su estado en el SII ('p': por verificar), la glosa del usuario e IdDocumento: el
-- documento de compra que lo registra (0: sin registrar). RespuestaDte: respuestas por DTE, enviadas por la empresa (Recibida 0: recibo
-- de mercaderías, rechazo comercial) o leídas de la casilla (1: RespuestaDTE y EnvioRecibos de otros contribuyentes a los DTE que se les
-- enviaron); Clase 0 recepción del envío, 1 recibo de mercaderías, 2 resultado comercial; Estado 0 aceptado, otro rechazado.
CREATE TABLE IF NOT EXISTS DteRecibido(Id INT AUTO_INCREMENT PRIMARY KEY, IdEnvio INT NOT NULL, Tipo INT NOT NULL, Folio BIGINT NOT NULL,
  RutEmisor VARCHAR(20) NOT NULL, RazonSocial VARCHAR(100) DEFAULT '' NOT NULL, Fecha INT NOT NULL, Exento BIGINT DEFAULT 0 NOT NULL,
  Neto BIGINT DEFAULT 0 NOT NULL, IVA BIGINT DEFAULT 0 NOT NULL, Total BIGINT DEFAULT 0 NOT NULL, FechaCarga INT NOT NULL, Xml VARCHAR(10000000) DEFAULT '' NOT NULL,
  EstadoSII VARCHAR(10) DEFAULT 'p' NOT NULL, Glosa VARCHAR(500) DEFAULT '' NOT NULL, IdDocumento INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS RespuestaDte(Id INT AUTO_INCREMENT PRIMARY KEY, Recibida INT NOT NULL, Tipo INT NOT NULL, Folio BIGINT NOT NULL,
  Rut VARCHAR(20) DEFAULT '' NOT NULL, Clase INT NOT NULL, Estado INT DEFAULT 0 NOT NULL, Glosa VARCHAR(1000) DEFAULT '' NOT NULL,
  NombreContacto VARCHAR(100) DEFAULT '' NOT NULL, FonoContacto VARCHAR(40) DEFAULT '' NOT NULL, EmailContacto VARCHAR(100) DEFAULT '' NOT NULL,
  Email VARCHAR(100) DEFAULT '' NOT NULL, Fecha INT NOT NULL);
-- Respuesta a la solicitud de autorización de una nota de venta (RespuestaNotaVentaDialog): su número y local, el mensaje y quién respondió.
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Numero BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS IdLocal VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Mensaje VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Usuario VARCHAR(30) DEFAULT '' NOT NULL;
-- Códigos de impresoras de matriz de puntos (reutil.CodImp, DotMatrixCodesDialog).
CREATE TABLE IF NOT EXISTS CodigoImpresora(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Pitch INT DEFAULT 0 NOT NULL, Cols INT DEFAULT 0 NOT NULL,
  InterlineadoLineas INT DEFAULT 0 NOT NULL, InterlineadoPulgadas INT DEFAULT 0 NOT NULL, SensorPapel INT DEFAULT 0 NOT NULL, Fuente VARCHAR(100) DEFAULT '' NOT NULL,
  PorteLetra INT DEFAULT 0 NOT NULL, CodigosIni VARCHAR(1000) DEFAULT '' NOT NULL, CE VARCHAR(1000) DEFAULT '' NOT NULL, CodigosCE VARCHAR(1000) DEFAULT '' NOT NULL,
  Obs VARCHAR(1000) DEFAULT '' NOT NULL);
-- Listas de comisiones de vendedores (CommissionListDialog): su regla de descuento (ReglaComision) o de margen (ReglaMargen) y si es la
-- de los vendedores nuevos (una sola).
ALTER TABLE ListaComisionesSP ADD COLUMN IF NOT EXISTS IdReglaDescuento INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaComisionesSP ADD COLUMN IF NOT EXISTS IdReglaMargen INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaComisionesSP ADD COLUMN IF NOT EXISTS PorDefecto INT DEFAULT 0 NOT NULL;
-- Orden de compra del cliente a que responde una factura de venta (BulkInvoiceDialog la importa; SalesInvoiceDialog busca por ella).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS OrdenCompra VARCHAR(50) DEFAULT '' NOT NULL;
-- La fecha de esa orden de compra en una guía de Despacho a Cliente (aaaammdd; 0 sin ella).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS FechaOrdenCompra INT DEFAULT 0 NOT NULL;
-- El N° Bultos de una guía de venta (Despacho a Cliente) y su recibidor, nombre y RUT (Consulta de Guía de Despacho emitida, Modificar).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Bultos INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS NombreRecibidor VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS RutRecibidor VARCHAR(20) DEFAULT '' NOT NULL;
-- Guía de venta marcada facturada a mano (DetailSelectionPanel); PDF de un documento (Tipo 1 la copia normal, 2 la cedible).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Facturada INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS PdfDocumento(IdDocumento INT NOT NULL, Tipo INT NOT NULL, Datos VARBINARY(100000000), PRIMARY KEY(IdDocumento, Tipo));
-- Lugares de entrega de clientes (DeliveryPlace): su cliente, dirección, comuna, tipo (TipoLugarEntregaCliente), comentario y si son los de
-- despacho o facturación por omisión.
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS IdCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Comentario VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS PorDefectoDespacho INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS PorDefectoFacturacion INT DEFAULT 0 NOT NULL;
-- Condiciones de pago que no exigen crédito al cliente (CreditOptionsDialog).
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS ExentaCredito INT DEFAULT 0 NOT NULL;
-- El código de un término de pago (PaymentTermDialog2), que es una condición de pago.
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS Codigo VARCHAR(20) DEFAULT '' NOT NULL;
-- Su tipo (1 contado, 3 crédito, 6 sin costo), su medio de pago (el código de MedioPago) y si es la por defecto de boletas y de proveedores nuevos
-- (PaymentTermDialog; PorDefecto es la de los otros documentos de venta).
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS MedioPago VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS PorDefectoBoletas INT DEFAULT 0 NOT NULL;
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS PorDefectoProveedores INT DEFAULT 0 NOT NULL;

-- DataAccess_ (plan de cuentas y comunas vigentes).
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Numero INT DEFAULT 0 NOT NULL;
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Correlativo INT DEFAULT 0 NOT NULL;
-- El lugar de un documento de compra en su período contable, una vez movido (CatalogService_.shiftCorrelativesBack); NULL: por su fecha.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Correlativo INT;
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Comuna ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS BoletaPorDefecto INT DEFAULT 0 NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS FacturaPorDefecto INT DEFAULT 0 NOT NULL;
ALTER TABLE ConceptoContable ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE ConceptoContable ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS Retencion(Id INT PRIMARY KEY, CodigoSII VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Porcentaje DECIMAL(9,4) DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
-- El IVA retenido de una factura de compra y sus retenciones (sus Retencion serializadas; DataAccess_.guardarExtra, leerExtra).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IVARetenido BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Retenciones VARBINARY(100000);
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS MontoAutorizado BIGINT DEFAULT 0 NOT NULL;
-- Impuestos (DataAccess_ getTax...): código, nombre, descripción, tasa, tipo (porcentaje o monto), clase (adicional o específico), exento,
-- si da crédito fiscal, código del SII, etiqueta e Inactivo.
CREATE TABLE IF NOT EXISTS Impuesto(Id INT PRIMARY KEY, Codigo VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Tasa DECIMAL(9,4) DEFAULT 0 NOT NULL, Tipo INT DEFAULT 0 NOT NULL, Clase INT DEFAULT 0 NOT NULL,
  Exento INT DEFAULT 0 NOT NULL, CreditoFiscal INT DEFAULT 0 NOT NULL, CodigoSII VARCHAR(20) DEFAULT '' NOT NULL, Etiqueta VARCHAR(30) DEFAULT '' NOT NULL,
  Inactivo INT DEFAULT 0 NOT NULL);
-- Solicitudes de venta: de precio bajo (Tipo 0) o sin crédito (1), cuándo, por cuánto, quién pide, su observación y la sucursal.
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Monto BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Solicitante VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS IdSucursal INT DEFAULT 0 NOT NULL;
-- Cuentas de correo (reutil.CuentaEmail): SMTP, POP3 e IMAP.
CREATE TABLE IF NOT EXISTS CuentaEmail(Id INT PRIMARY KEY, Email VARCHAR(100) DEFAULT '' NOT NULL, Password VARCHAR(100) DEFAULT '' NOT NULL,
  Host VARCHAR(100) DEFAULT '' NOT NULL, ProtTransporte VARCHAR(20) DEFAULT '' NOT NULL, Smtps INT DEFAULT 0 NOT NULL, Puerto INT DEFAULT 0 NOT NULL,
  ConfiarSSL INT DEFAULT 0 NOT NULL, StartTLS INT DEFAULT 0 NOT NULL, HostPop3 VARCHAR(100) DEFAULT '' NOT NULL, Pop3s INT DEFAULT 0 NOT NULL,
  PuertoPop3 INT DEFAULT 0 NOT NULL, Inactiva INT DEFAULT 0 NOT NULL, HostImap VARCHAR(100) DEFAULT '' NOT NULL, PuertoImap INT DEFAULT 0 NOT NULL);
-- Tipos de documento de referencia (facturacion.ent.DocType): código, nombre, descripción, observación y Estado (1 vigente).
CREATE TABLE IF NOT EXISTS TipoDocReferencia(Id INT PRIMARY KEY, Codigo VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Observacion VARCHAR(500) DEFAULT '' NOT NULL, Estado INT DEFAULT 1 NOT NULL);
-- Grupos de clientes: nombre y los ids de sus clientes (Vector serializado en Rangos).
CREATE TABLE IF NOT EXISTS GrupoClientes(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
-- Excepciones: período (fechas yyyymmdd o nulas), modos de sucursales y usuarios, y sus listas serializadas en Rangos.
CREATE TABLE IF NOT EXISTS Excepcion(Id INT PRIMARY KEY, Desde INT, Hasta INT, ModoSucursales INT DEFAULT 0 NOT NULL, ModoUsuarios INT DEFAULT 0 NOT NULL,
  Rangos VARBINARY(100000));
-- Informes: el canal de venta de un documento (boletas; el informe de ventas por canal de venta).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdCanalVenta INT DEFAULT 0 NOT NULL;
-- Ventas: guías de despacho, cotizaciones, notas de venta y órdenes de trabajo (DataAccess_): si la cotización muestra sus totales (Quote.totalize).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Totaliza INT DEFAULT 1 NOT NULL;
-- La moneda de la cotización (Quote.currency: 0 pesos) y sus secciones y tablas (sus QuoteGroup serializados, con sólo las medidas de sus líneas; DataAccess_.saveQuote, getQuote).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Moneda INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Secciones VARBINARY(10000000);
-- Si los precios de sus líneas llevan IVA ("Precios c/IVA"; DataAccess_.guardarExtra, leerExtra).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS PreciosConIva INT DEFAULT 0 NOT NULL;
-- Compras y fichas. Listas de precios: márgenes y factores por omisión de productos y servicios, valor adicional, % máximo de descuento,
-- prioridad (PriceList.PRIORITY_*), si se muestra en las fichas de productos, redondeos, si pondera por cantidad y sus reglas de margen por código (Rangos).
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS MargenProductos DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS MargenServicios DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS FactorProductos DECIMAL(18,6) DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS FactorServicios DECIMAL(18,6) DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS ValorAdicional DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS DescuentoMaximo DECIMAL(9,4) DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Prioridad INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Visible INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS RedondeoNetos INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS RedondeoBrutos INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS RedondeoPonderados INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Ponderable INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Rangos VARBINARY(100000);
-- Área de configuración: dirección, comuna, teléfonos, fax, celular y notas de un empleado (EmployeeDetailDialog).
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Fono1 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Fax VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Celular VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Notas VARCHAR(2000) DEFAULT '' NOT NULL;
-- El fax de un contacto de Datos de Contactos.
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Fax VARCHAR(30) DEFAULT '' NOT NULL;
-- La anulación de un documento (DataAccess_.anular): cuándo (FechaNulo aaaammddhhmmss) y quién, como la de un pago. Los documentos eliminados del software
-- (DataAccess_.eliminar de uno vigente), con su Id, lo que de ellos lista Documentos Tributarios Anulados y Eliminados, cuándo y quién, y el documento con sus líneas.
ALTER TABLE Documento ADD (FechaNulo BIGINT DEFAULT 0 NOT NULL, UsuarioNulo VARCHAR(30) DEFAULT '' NOT NULL);
CREATE TABLE DocumentoEliminado(Id INT PRIMARY KEY, Compra INT NOT NULL, Tipo INT NOT NULL, Numero BIGINT NOT NULL, Fecha INT NOT NULL, IdCliente INT NOT NULL,
  IdProveedor INT NOT NULL, Total BIGINT NOT NULL, FechaNulo BIGINT NOT NULL, UsuarioNulo VARCHAR(30) NOT NULL, Datos VARBINARY(10000000));
-- El Encargado de una orden de trabajo de un vehículo (CatalogService_.guardarOrdenTrabajo), por el que la lista y ordena Listado de OT de Vehículos.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdEncargado INT DEFAULT 0 NOT NULL;
