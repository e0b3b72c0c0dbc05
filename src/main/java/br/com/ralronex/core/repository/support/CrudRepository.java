package br.com.ralronex.core.repository.support;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Base of the Spring Data repositories of the entities: the whole JPA repository and
 * specification API, plus {@link ReadOnlyRepository#findOne(Object)}, which returns the entity or
 * null.
 */
@NoRepositoryBean
public interface CrudRepository<T, ID> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T>,
        ReadOnlyRepository<T, ID> {
}
