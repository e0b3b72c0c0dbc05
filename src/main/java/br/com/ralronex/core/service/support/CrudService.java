package br.com.ralronex.core.service.support;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.core.repository.support.ReadOnlyRepository;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.transaction.PlatformTransactionManagerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.Authentication;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;

/**
 * Base of the services that read and write an entity. Saving runs
 * {@code beforeSave -> beforeInsert (new) / beforeEdit (existing) -> repository.save -> afterSave};
 * deleting runs {@code beforeDelete -> repository.delete -> afterDelete}. The hooks do nothing
 * here. The repository of the entity is injected by its generic type. The methods declared here and in
 * the subclasses run in a transaction (the subclasses flush and write through {@link #getEm()}).
 */
@Transactional
public abstract class CrudService<T extends EloEntity<ID>, ID extends Serializable> extends ReadOnlyService<T, ID> {

    @Autowired(required = false)
    private List<CrudRepository<T, ID>> crudRepositories;

    private volatile CrudRepository<T, ID> crudRepository;

    @Override
    public CrudRepository<T, ID> getRepository() {
        if (crudRepository == null) {
            crudRepository = SupportBeans.select(this, CrudService.class, crudRepositories, getEntityClass(),
                    "Repository");
        }
        return crudRepository;
    }

    /**
     * The repository of the entity (the same as {@link #getRepository()} unless a subclass says
     * otherwise).
     */
    public CrudRepository<T, ID> getCrudRepository() {
        return getRepository();
    }

    /**
     * The repository of the entity that is of the given type (for services whose entity has more
     * than one repository).
     */
    public <R> R getCrudRepository(Class<R> repositoryType) {
        CrudRepository<T, ID> selected = getCrudRepository();
        if (repositoryType.isInstance(selected)) {
            return repositoryType.cast(selected);
        }
        if (crudRepositories != null) {
            for (CrudRepository<T, ID> candidate : crudRepositories) {
                if (repositoryType.isInstance(candidate)) {
                    return repositoryType.cast(candidate);
                }
            }
        }
        throw new IllegalStateException("Repositório " + repositoryType.getName() + " não encontrado para "
                + getClass().getName());
    }

    @Override
    protected ReadOnlyRepository<T, ID> readRepository() {
        return getCrudRepository();
    }

    @Transactional
    public T save(T entity, Authentication authentication) {
        beforeSave(entity, authentication);
        if (entity.isNew()) {
            beforeInsert(entity);
        } else {
            beforeEdit(entity);
        }
        T saved = requireCrudRepository().save(entity);
        afterSave(saved, authentication);
        return saved;
    }

    @Transactional
    public void delete(T entity, Authentication authentication) {
        beforeDelete(entity, authentication);
        requireCrudRepository().delete(entity);
        afterDelete(entity, authentication);
    }

    /**
     * Deletes the entity with this id; answers not found when there is none.
     */
    @Transactional
    public void delete(ID id) {
        T entity = findById(id).orElseThrow(() -> RestException.notFound(
                String.format("Registro com id %s não encontrado.", id)));
        delete(entity, null);
    }

    protected void beforeSave(T entity, Authentication authentication) {
    }

    protected void beforeInsert(T entity) {
    }

    protected void beforeEdit(T entity) {
    }

    public void afterSave(T entity, Authentication authentication) {
    }

    protected void beforeDelete(T entity, Authentication authentication) {
    }

    public void afterDelete(T entity, Authentication authentication) {
    }

    private CrudRepository<T, ID> requireCrudRepository() {
        CrudRepository<T, ID> repository = getCrudRepository();
        if (repository == null) {
            throw new IllegalStateException("Nenhum repositório encontrado para " + getClass().getName());
        }
        return repository;
    }

    /**
     * A method of a subclass that joins its caller's transaction and fails leaves that transaction to the caller:
     * a caller that catches the failure (a general parameter that is not set, say) goes on and commits, as it did
     * when these methods had no transaction of their own.
     */
    @Configuration
    static class ParticipatingFailureConfiguration {

        @Bean
        PlatformTransactionManagerCustomizer<AbstractPlatformTransactionManager> participatingFailureLeftToTheCaller() {
            return transactionManager -> transactionManager.setGlobalRollbackOnParticipationFailure(false);
        }
    }
}
