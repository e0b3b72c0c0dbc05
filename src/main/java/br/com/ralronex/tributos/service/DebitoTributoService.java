/*
 * CRUD service for DebitoTributo keyed by DebitoTributoId, adding a batch save and a lookup by
 * tributo id through the inherited repository accessors.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.repository.DebitoTributoRepository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class DebitoTributoService
        extends CrudService<DebitoTributo, DebitoTributoId> {

    public List<DebitoTributo> saveAll(Collection<DebitoTributo> debitos) {
        return this.getCrudRepository().saveAll(debitos);
    }

    /**
     * The typed accessor is needed because findByIdDebitoReceita is called on
     * DebitoTributoRepository; the tributo id is passed as the receita id.
     */
    public Optional<DebitoTributo> findByIdDebitoTributo(Long idDebitoTributo) {
        return this.getCrudRepository(DebitoTributoRepository.class).findByIdDebitoReceita(idDebitoTributo);
    }
}
