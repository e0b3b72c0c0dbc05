package br.com.ralronex.multitenant.hook;

import javax.sql.DataSource;

/**
 * Hook executado logo após a criação do pool de conexões de um tenant, antes de ele entrar no cache.
 */
public interface TenantAfterCreateDataSource {

	/**
	 * Processa o datasource recém criado do tenant atual.
	 *
	 * @param dataSource pool de conexões do tenant
	 * @return o datasource processado
	 * @throws HookException falha no processamento; o pool é fechado e não é registrado
	 */
	DataSource process(DataSource dataSource) throws HookException;
}
