/*
 * Tenant data source hook that asks BatchUtils to invalidate Spring Batch jobs recorded as
 * running, then hands the same data source back unchanged. The repository and explorer it needs
 * come through the Lombok-generated constructor.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.tributos.util.BatchUtils;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.repository.JobRepository;

@RequiredArgsConstructor
@Slf4j
public class BatchAfterCreateDatasource implements TenantAfterRegisterDataSource {

    /**
     * Both collaborators are final, so the hook can only be built with them.
     */
    private final JobRepository jobRepository;

    private final JobExplorer jobExplorer;

    @Override
    public DataSource process(final DataSource dataSource) {
        log.info("Corrigindo status dos jobs do Spring Batch");
        BatchUtils.invalidateRunningJobs(this.jobRepository, this.jobExplorer);
        log.info("Correção dos dos jobs do Spring Batch finalizada.");
        // Returned as is: the hook changes only job status.
        return dataSource;
    }

}
