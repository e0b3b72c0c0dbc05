/*
 * An indexing progress monitor that sets the captured tenant in TenantContextHolder again before
 * each progress callback. Tenant-dependent code reached from these callbacks then sees the
 * construction-time tenant, whichever thread invokes them.
 */
package br.com.ralronex.tributos.config.hibernatesearch;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import lombok.RequiredArgsConstructor;

import org.hibernate.search.batchindexing.impl.SimpleIndexingProgressMonitor;

@RequiredArgsConstructor
public class TenantAwareMonitor extends SimpleIndexingProgressMonitor {

    private final Tenant tenant;

    @Override
    public void addToTotalCount(long count) {
        TenantContextHolder.setTenant(tenant);
        super.addToTotalCount(count);
    }

    @Override
    public void documentsAdded(long increment) {
        TenantContextHolder.setTenant(tenant);
        super.documentsAdded(increment);
    }
}
