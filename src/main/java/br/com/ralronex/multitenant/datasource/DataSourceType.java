package br.com.ralronex.multitenant.datasource;

/**
 * Tipo do datasource de tenant: de leitura e escrita (master) ou somente leitura (slave).
 */
public enum DataSourceType {
	READ_WRITE,
	READ_ONLY
}
