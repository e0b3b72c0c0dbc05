/*
 * Runs after a tenant's data source is registered. It rebuilds the Hibernate Search index for
 * CadastroGeral entities through the search service, then returns the same data source unchanged.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.service.HibernateSearchService;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;

@RequiredArgsConstructor
@Slf4j
public class HibernateSearchAfterCreateDatasource implements TenantAfterRegisterDataSource {

    private final HibernateSearchService hibernateSearchService;

    @Async
    @Override
    public DataSource process(DataSource dataSource) {
        log.info("Reindexando entidades do Hibernate Search");
        try {

            hibernateSearchService.indexEntities(CadastroGeral.class);

        } catch (InterruptedException e) {
            // process cannot declare InterruptedException, so an interruption during indexing is
            // rethrown as an unchecked exception, and the completion log line is skipped.
            throw new RuntimeException("Indexação interrompida.", e);
        }
        log.info("Entidades do Hibernate Search indexadas");

        // Returned as received, so this hook never swaps the registered data source.
        return dataSource;
    }

}
