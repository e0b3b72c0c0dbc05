/*
 * Serves as the read-only base for the pagamento-credito controllers. It sets the entity and id
 * types for ReadOnlyResource and gives each subclass the same service facade.
 */
package br.com.ralronex.tributos.resource.pagamentocredito;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.service.pagamentocredito.PagamentoCreditoContextService;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;

public class PagamentoCreditoContextResource<E extends EloEntity<ID>, ID extends Serializable> extends ReadOnlyResource<E, ID> {
    public static final String BASE_URI = "/api/pagamento-credito";

    /**
     * Field injection means subclasses need no constructor, but the field stays null until Spring
     * injects it.
     */
    @Autowired
    protected PagamentoCreditoContextService contextService;


}
