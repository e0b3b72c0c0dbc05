package br.com.ralronex.core.service.support;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.core.rsql.RsqlUtils;

import com.github.tennaito.rsql.misc.Mapper;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.ClassUtils;

/**
 * Base of the services that read an entity: lookup by id, paging, specifications and RSQL search.
 * The repository of the entity is injected by its generic type; subclasses need no constructor
 * arguments for it.
 */
public abstract class ReadOnlyService<T extends EloEntity<ID>, ID extends Serializable> {

    @PersistenceContext
    private EntityManager em;

    @Autowired(required = false)
    private List<ReadOnlyRepository<T, ID>> readOnlyRepositories;

    private volatile ReadOnlyRepository<T, ID> readOnlyRepository;

    private volatile Class<T> entityClass;

    public EntityManager getEm() {
        return em;
    }

    /**
     * The repository of the entity.
     */
    public ReadOnlyRepository<T, ID> getRepository() {
        if (readOnlyRepository == null) {
            readOnlyRepository = SupportBeans.select(this, ReadOnlyService.class, readOnlyRepositories,
                    getEntityClass(), "Repository");
        }
        return readOnlyRepository;
    }

    /**
     * The repository the read methods use.
     */
    protected ReadOnlyRepository<T, ID> readRepository() {
        return getRepository();
    }

    public Optional<T> findById(ID id) {
        if (id == null) {
            return Optional.empty();
        }
        return requireRepository().findById(id);
    }

    /**
     * The entity with this id, or null when there is none.
     */
    public T findOne(ID id) {
        return findById(id).orElse(null);
    }

    public List<T> findAll() {
        return requireRepository().findAll();
    }

    public Page<T> findAll(Pageable pageable) {
        return requireRepository().findAll(pageable);
    }

    public Page<T> findAll(Specification<T> specification, Pageable pageable) {
        return requireRepository().findAll(specification, pageable);
    }

    public List<T> findAll(Specification<T> specification) {
        return requireRepository().findAll(specification);
    }

    /**
     * One page of the entities that match the RSQL query; all of them for a blank query.
     */
    public Page<T> findByRsql(String search, Pageable pageable) {
        String filter = buildRsqlFilter(search);
        if (filter == null || filter.isBlank()) {
            return findAll(pageable);
        }
        return findAll(createSpecification(Optional.empty(), filter), pageable);
    }

    /**
     * The RSQL filter used for a search; subclasses may add conditions of their own. The base one
     * is the search itself, trimmed ("" for none).
     */
    public String buildRsqlFilter(String search) {
        return search == null ? "" : search.trim();
    }

    /**
     * A specification that filters the entity by the RSQL query, with properties renamed by the
     * mapper when one is given.
     */
    public Specification<T> createSpecification(Optional<Mapper> mapper, String rsql) {
        return RsqlUtils.createSpecFrom(getEm(), getEntityClass(), rsql, mapper);
    }

    /**
     * The entity class, taken from the type arguments of the subclass.
     */
    @SuppressWarnings("unchecked")
    protected Class<T> getEntityClass() {
        if (entityClass == null) {
            Class<?>[] arguments = GenericTypeResolver.resolveTypeArguments(ClassUtils.getUserClass(getClass()),
                    ReadOnlyService.class);
            entityClass = arguments == null ? null : (Class<T>) arguments[0];
        }
        return entityClass;
    }

    private ReadOnlyRepository<T, ID> requireRepository() {
        ReadOnlyRepository<T, ID> repository = readRepository();
        if (repository == null) {
            throw new IllegalStateException("Nenhum repositório encontrado para " + getClass().getName());
        }
        return repository;
    }
}
