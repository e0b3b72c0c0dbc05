/*
 * Tenant data source hook that has the execution service invalidate asynchronous task executions
 * still marked as processing, then returns the given data source unchanged.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.tributos.service.TarefaAssincronaExecucaoService;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class TarefaAssincronaAfterCreateDatasource implements TenantAfterRegisterDataSource {

    /**
     * The tenant configuration passes this in as a lazy proxy, so the real service is resolved on
     * first use.
     */
    private final TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService;

    @Override
    public DataSource process(final DataSource dataSource) {
        log.info("Início da invalidação das execuções das tarefas assíncronas");
        this.tarefaAssincronaExecucaoService.invalidarExecucoesProcessando();
        log.info("Fim da invalidação das execuções das tarefas assíncronas");
        return dataSource;
    }
}
