package br.com.ralronex.multitenant.hook;

import javax.sql.DataSource;

/**
 * Hook executado após o registro do pool de conexões de um tenant no cache de datasources.
 */
public interface TenantAfterRegisterDataSource {

	/**
	 * Processa o datasource já registrado do tenant atual.
	 *
	 * @param dataSource pool de conexões do tenant
	 * @return o datasource processado
	 * @throws HookException falha no processamento
	 */
	DataSource process(DataSource dataSource) throws HookException;
}
