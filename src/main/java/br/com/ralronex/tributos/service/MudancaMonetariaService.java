/*
 * Adds an RSQL-filtered listing of MudancaMonetaria on top of the inherited CrudService
 * operations. The search string is turned into a JPA Specification through RsqlUtils using the
 * injected EntityManager.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.repository.MudancaMonetariaRepository;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class MudancaMonetariaService extends CrudService<MudancaMonetaria, Long> {

    private final MudancaMonetariaRepository mudancaMonetariaRepository;
    private final EntityManager em;

    public MudancaMonetariaService(MudancaMonetariaRepository mudancaMonetariaRepository, EntityManager em) {
        this.mudancaMonetariaRepository = mudancaMonetariaRepository;
        this.em = em;
    }

    /**
     * An absent search returns every row unfiltered. A present one is turned into a Specification,
     * with Optional.empty as the last RsqlUtils argument.
     */
    public List<MudancaMonetaria> findByRsql(Optional<String> search) {
        if(search.isPresent()) {
            Specification<MudancaMonetaria> specification = Specification.where(RsqlUtils.createSpecFrom(
                    em,
                    MudancaMonetaria.class,
                    search.get(),
                    Optional.empty()
            ));
            return mudancaMonetariaRepository.findAll(specification);
        }
        return mudancaMonetariaRepository.findAll();
    }
}
