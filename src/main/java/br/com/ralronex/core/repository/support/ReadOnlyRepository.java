package br.com.ralronex.core.repository.support;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

/**
 * Base of the Spring Data repositories that only read: lookup by id, listing, paging and
 * specifications.
 */
@NoRepositoryBean
public interface ReadOnlyRepository<T, ID> extends Repository<T, ID>, JpaSpecificationExecutor<T> {

    Optional<T> findById(ID id);

    List<T> findAll();

    Page<T> findAll(Pageable pageable);

    /**
     * The entity with this id, or null when there is none.
     */
    default T findOne(ID id) {
        return id == null ? null : findById(id).orElse(null);
    }
}
