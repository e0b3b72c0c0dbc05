package br.com.ralronex.core.jpa.support;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.hibernate.jpa.boot.internal.EntityManagerFactoryBuilderImpl;
import org.hibernate.jpa.boot.spi.IntegratorProvider;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.stereotype.Component;

/**
 * Hands Hibernate the {@link EloSequenceIntegrator}, so ids and other {@code @EloSequence} fields
 * are filled when entities are saved. The cache bean is looked up on first use, because it needs
 * the entity manager factory that this customizer helps to build.
 */
@Component
public class EloSequenceHibernatePropertiesCustomizer implements HibernatePropertiesCustomizer {

    private final ObjectProvider<EloSequenceCache> cacheProvider;

    private volatile EloSequenceCache cache;

    public EloSequenceHibernatePropertiesCustomizer(ObjectProvider<EloSequenceCache> cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    @Override
    public void customize(Map<String, Object> hibernateProperties) {
        Supplier<EloSequenceCache> supplier = this::getCache;
        IntegratorProvider provider = () -> List.of(new EloSequenceIntegrator(supplier));
        hibernateProperties.put(EntityManagerFactoryBuilderImpl.INTEGRATOR_PROVIDER, provider);
    }

    private EloSequenceCache getCache() {
        EloSequenceCache current = cache;
        if (current == null) {
            synchronized (this) {
                current = cache;
                if (current == null) {
                    current = cacheProvider.getIfAvailable(EloSequenceCache::new);
                    cache = current;
                }
            }
        }
        return current;
    }
}
