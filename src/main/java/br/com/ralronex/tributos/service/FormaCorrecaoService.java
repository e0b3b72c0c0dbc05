/*
 * Manages correction schemes (FormaCorrecao) and their composed indices, adding eager loading,
 * RSQL search, save validation and a default-resolution rule. findOne forces each index's lazy
 * value collection to load and links every index back to its scheme. Before a save, beforeSave
 * rejects the overlap flag on schemes with fewer than two indices, then links the indices.
 * getFormaCorrecaoPadrao picks the scheme from the debt, then from the entity's main correction
 * setting for the year, then from the general tax-module parameter, and throws only when all three
 * are empty.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.exception.FormaCorrecaoException;
import br.com.ralronex.tributos.repository.FormaCorrecaoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import org.hibernate.Hibernate;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class FormaCorrecaoService extends CrudService<FormaCorrecao, Long> {

    private final FormaCorrecaoRepository formaCorrecaoRepository;
    private final EntityManager em;
    private final DividaService dividaService;
    private final EntidadeCorrecaoService entidadeCorrecaoService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

    public FormaCorrecaoService(FormaCorrecaoRepository formaCorrecaoRepository, EntityManager em, DividaService dividaService, EntidadeCorrecaoService entidadeCorrecaoService, ParametroEntidadeExercicioService parametroEntidadeExercicioService) {

        this.formaCorrecaoRepository = formaCorrecaoRepository;
        this.em = em;
        this.dividaService = dividaService;
        this.entidadeCorrecaoService = entidadeCorrecaoService;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
    }

    @Override
    public FormaCorrecao findOne(Long id) {

        FormaCorrecao entity = formaCorrecaoRepository.findOne(id);

        if (Objects.nonNull(entity)) {
            entity.getIndices().forEach(indiceComposto -> {
                Hibernate.initialize(indiceComposto.getIndiceCorrecao().getValores());

                // Unproxy returns the underlying entity, so setFormaCorrecao writes to the real
                // object; reassigning the lambda parameter leaves the list itself unchanged.
                indiceComposto = (IndiceComposto) Hibernate.unproxy(indiceComposto);

                indiceComposto.setFormaCorrecao(entity);
            });
        }

        return entity;
    }

    /**
     * An absent search returns every scheme; a present string is parsed by RsqlUtils into a JPA
     * Specification with no extra options.
     */
    public List<FormaCorrecao> findByRsql(final Optional<String> search) {
        if (search.isPresent()) {
            final Specification<FormaCorrecao> specification = Specification
                    .where(RsqlUtils.createSpecFrom(em, FormaCorrecao.class, search.get(),
                            Optional.empty()));
            return formaCorrecaoRepository.findAll(specification);
        }

        return formaCorrecaoRepository.findAll();
    }

    @Override
    protected void beforeSave(FormaCorrecao entity, Authentication authentication) {

        // Validation runs first, so an invalid entity throws before setVinculoIndice touches its
        // indices.
        validarSobreporPeriodo(entity);
        entity.setVinculoIndice();
    }

    private void validarSobreporPeriodo(FormaCorrecao entity) {
        List<IndiceComposto> indices = entity.getIndices();
        if (Objects.isNull(indices)) {
            return;
        }

        boolean possuiSobreporPeriodo = indices.stream().anyMatch(indice -> Boolean.TRUE.equals(indice.getSobreporPeriodo()));
        // Example: one index with sobreporPeriodo true throws; two flagged indices, one unflagged
        // index, or an empty list pass. A null list was already skipped above.
        if (indices.size() <= 1 && possuiSobreporPeriodo) {
            throw FormaCorrecaoException.sobreporPeriodoComIndiceUnico();
        }
    }

    /**
     * The parameter value is parsed as a Long id, and a non-numeric value throws
     * NumberFormatException; if findOne returns null, map yields an empty Optional.
     */
    private Optional<FormaCorrecao> getFormaCorrecaoParametroGeral() {
        return parametroEntidadeExercicioService
                .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.FORMA_CORRECAO_PADRAO)
                .map(ParametroEntidadeExercicio::getValor)
                .map(Long::valueOf)
                .map(formaCorrecaoRepository::findOne);
    }

    private Optional<FormaCorrecao> getFormaCorrecaoFromEntidadeCorrecao(final Long entidade, final Long exercicio) {

        return entidadeCorrecaoService.getEntidadeCorrecaoPrincipal(entidade, exercicio).map(EntidadeCorrecao::getFormaCorrecao);
    }

    /**
     * A null debt from dividaService, or a debt without a scheme, gives empty, so the next
     * fallback is tried.
     */
    private Optional<FormaCorrecao> getFormaCorrecaoFromDivida(Long idDivida) {

        return Optional.ofNullable(dividaService.findOne(idDivida)).map(Divida::getFormaCorrecao);
    }

    /**
     * orElseGet keeps each fallback lazy: the entity lookup and the parameter lookup run only when
     * every earlier source is empty.
     */
    public FormaCorrecao getFormaCorrecaoPadrao(Long idDivida, final Long entidade, final Long exercicio) {
        return getFormaCorrecaoFromDivida(idDivida)
                .orElseGet(() -> getFormaCorrecaoFromEntidadeCorrecao(entidade, exercicio)
                        .orElseGet(() -> getFormaCorrecaoParametroGeral()
                                .orElseThrow(() -> FormaCorrecaoException.notFound(idDivida, entidade, exercicio))));
    }
}
