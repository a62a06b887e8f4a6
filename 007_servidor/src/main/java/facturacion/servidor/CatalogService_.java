package facturacion.servidor;

/**
 * "CatalogService" publicado por Servidor (Servicio: un Proxy de facturacion.app.CatalogServiceI que llama aquí al método de igual
 * nombre y parámetros). Cada método verifica al usuario con Aut y usa SCon como Usuario_.
 */
public class CatalogService_ {
}
