package br.com.ralronex.core.resource.support;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.core.service.support.SupportBeans;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Base of the REST controllers that read an entity, under the subclass's own
 * {@code @RequestMapping}: {@code GET ""} (RSQL {@code search} plus paging) and {@code GET "/{id}"}.
 * The service of the entity is injected by its generic type.
 */
public abstract class ReadOnlyResource<T extends EloEntity<ID>, ID extends Serializable> {

    @Autowired(required = false)
    private List<ReadOnlyService<T, ID>> readOnlyServices;

    private volatile ReadOnlyService<T, ID> readOnlyService;

    /**
     * The service of the entity (chosen among the services of the entity type).
     */
    public ReadOnlyService<T, ID> getService() {
        if (readOnlyService == null) {
            readOnlyService = SupportBeans.select(this, ReadOnlyResource.class, readOnlyServices, getEntityClass(),
                    "Service");
        }
        if (readOnlyService == null) {
            throw new IllegalStateException("Nenhum serviço encontrado para " + getClass().getName());
        }
        return readOnlyService;
    }

    /**
     * One page of the entities that match the RSQL query in {@code search} (all when absent).
     */
    @GetMapping
    public ResponseEntity<Page<T>> findAll(@RequestParam(value = "search", required = false) String search,
                                           Pageable pageable) {
        return ResponseEntity.ok(getService().findByRsql(search, pageable));
    }

    /**
     * The entity with this id; the body is empty when there is none.
     */
    @GetMapping("/{id}")
    public ResponseEntity<T> findOne(@PathVariable("id") ID id) {
        return ResponseEntity.ok(getService().findOne(id));
    }

    /**
     * The entity class, taken from the type arguments of the subclass (null for a generic one).
     */
    protected Class<?> getEntityClass() {
        Class<?>[] arguments = GenericTypeResolver.resolveTypeArguments(ClassUtils.getUserClass(getClass()),
                ReadOnlyResource.class);
        return arguments == null ? null : arguments[0];
    }
}
