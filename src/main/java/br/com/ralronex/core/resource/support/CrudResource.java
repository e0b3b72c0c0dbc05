package br.com.ralronex.core.resource.support;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.json.update.JsonUpdateApplier;
import br.com.ralronex.core.json.update.JsonUpdatePartial;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.core.service.support.SupportBeans;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Base of the REST controllers that read and write an entity, under the subclass's own
 * {@code @RequestMapping}: the reads of {@link ReadOnlyResource} plus {@code POST ""},
 * {@code PUT "/{id}"}, {@code PATCH "/{id}"} (a list of {@link JsonUpdatePartial}) and
 * {@code DELETE "/{id}"}, each with a hook that subclasses may override. The service of the entity
 * is injected by its generic type.
 */
public abstract class CrudResource<T extends EloEntity<ID>, ID extends Serializable> extends ReadOnlyResource<T, ID> {

    @Autowired(required = false)
    private List<CrudService<T, ID>> crudServices;

    @Autowired
    private ObjectMapper objectMapper;

    private volatile CrudService<T, ID> crudService;

    @Override
    public CrudService<T, ID> getService() {
        if (crudService == null) {
            crudService = SupportBeans.select(this, CrudResource.class, crudServices, getEntityClass(), "Service");
        }
        if (crudService == null) {
            throw new IllegalStateException("Nenhum serviço encontrado para " + getClass().getName());
        }
        return crudService;
    }

    @PostMapping
    public ResponseEntity<T> save(@RequestBody @Valid T entity, Authentication authentication) {
        beforeSave(entity);
        return ResponseEntity.ok(getService().save(entity, authentication));
    }

    /**
     * Stores the entity under the id of the path; answers not found when there is no such entity.
     */
    @PutMapping("/{id}")
    public ResponseEntity<T> update(@RequestBody @Valid T entity, @PathVariable("id") ID id,
                                    Authentication authentication) {
        if (getService().findById(id).isEmpty()) {
            throw RestException.notFound(String.format("Registro com id %s não encontrado.", id));
        }
        entity.setId(id);
        beforeUpdate(entity);
        return ResponseEntity.ok(getService().save(entity, authentication));
    }

    /**
     * Applies the partial updates to the stored entity and saves it.
     */
    @PatchMapping("/{id}")
    public ResponseEntity<T> patch(@PathVariable("id") ID id, @RequestBody List<JsonUpdatePartial> updates,
                                   Authentication authentication) {
        T entity = getService().findOne(id);
        if (entity == null) {
            throw RestException.notFound(String.format("Registro com id %s não encontrado.", id));
        }
        beforeApplyPatch(entity, authentication);
        JsonUpdateApplier.apply(entity, updates, objectMapper);
        return ResponseEntity.ok(getService().save(entity, authentication));
    }

    /**
     * Deletes the entity; refused when {@link #disableRemove()} says so.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> remove(@PathVariable("id") ID id, Authentication authentication) {
        if (disableRemove()) {
            throw RestException.status(HttpStatus.METHOD_NOT_ALLOWED, "A exclusão deste registro não é permitida.");
        }
        T entity = getService().findOne(id);
        if (entity == null) {
            throw RestException.notFound(String.format("Registro com id %s não encontrado.", id));
        }
        beforeRemove(entity);
        getService().delete(entity, authentication);
        return ResponseEntity.ok().build();
    }

    public void beforeSave(T entity) {
    }

    public void beforeUpdate(T entity) {
    }

    public void beforeRemove(T entity) {
    }

    public void beforeApplyPatch(T entity, Authentication authentication) {
    }

    /**
     * True to refuse DELETE requests.
     */
    public boolean disableRemove() {
        return false;
    }
}
