/*
 * Supplies the lookups the surcharge calculation needs: correction settings (EntidadeCorrecao)
 * converted to DTOs, a divida and a divida payment-form rule. getAllEntidadesCorrecoes loads the
 * fines, special fines and divida links for an entidade in three queries. It groups them in memory
 * by EntidadeCorrecaoId and attaches each group to its matching setting. Lookups that find nothing
 * return null, an empty list or a partial page, except getDivida, which throws.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoId;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMulta;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.acrescimo.EntidadeCorrecaoDTO;
import br.com.ralronex.tributos.repository.DividaFormaPagamentoRepository;
import br.com.ralronex.tributos.repository.DividaRepository;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoDividaRepository;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoMultaEspecialRepository;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoMultaRepository;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoRepository;
import br.com.ralronex.tributos.service.EntidadeCorrecaoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CalculoAcrescimoParamatroService {

    private final EntidadeCorrecaoService entidadeCorrecaoService;
    private final DividaRepository dividaRepository;
    private final EntidadeCorrecaoRepository entidadeCorrecaoRepository;
    private final DividaFormaPagamentoRepository dividaFormaPagamentoRepository;
    private final EntidadeCorrecaoMultaRepository entidadeCorrecaoMultaRepository;
    private final EntidadeCorrecaoMultaEspecialRepository entidadeCorrecaoMultaEspecialRepository;
    private final EntidadeCorrecaoDividaRepository entidadeCorrecaoDividaRepository;
    /**
     * Used only to build the RsqlSpecification in getEntidadesCorrecaoByEntidade.
     */
    private final EntityManager entityManager;

    public CalculoAcrescimoParamatroService(EntidadeCorrecaoService entidadeCorrecaoService,
                                            DividaRepository dividaRepository,
                                            EntidadeCorrecaoRepository entidadeCorrecaoRepository,
                                            DividaFormaPagamentoRepository dividaFormaPagamentoRepository,
                                            EntidadeCorrecaoMultaRepository entidadeCorrecaoMultaRepository,
                                            EntidadeCorrecaoMultaEspecialRepository entidadeCorrecaoMultaEspecialRepository,
                                            EntidadeCorrecaoDividaRepository entidadeCorrecaoDividaRepository,
                                            EntityManager entityManager) {
        this.entidadeCorrecaoService = entidadeCorrecaoService;
        this.dividaRepository = dividaRepository;
        this.entidadeCorrecaoRepository = entidadeCorrecaoRepository;
        this.dividaFormaPagamentoRepository = dividaFormaPagamentoRepository;
        this.entidadeCorrecaoMultaRepository = entidadeCorrecaoMultaRepository;
        this.entidadeCorrecaoMultaEspecialRepository = entidadeCorrecaoMultaEspecialRepository;
        this.entidadeCorrecaoDividaRepository = entidadeCorrecaoDividaRepository;
        this.entityManager = entityManager;
    }

    /**
     * Returns null, not an empty DTO, when no setting matches. The optional divida is passed
     * through unchanged.
     */
    public EntidadeCorrecaoDTO getEntidadeCorrecao(Long entidade,
                                                   Long exercicio,
                                                   Optional<Long> divida) {
        final EntidadeCorrecao entity = entidadeCorrecaoService.getEntidadeCorrecao(entidade, exercicio, divida);
        return Objects.nonNull(entity) ? EntidadeCorrecaoDTO.of(entity) : null;
    }

    /**
     * The read-only transaction spans the queries and the DTO mapping, so associations reached
     * while building group keys and in EntidadeCorrecaoDTO.of are read in one persistence context.
     */
    @Transactional(readOnly = true)
    public List<EntidadeCorrecaoDTO> getAllEntidadesCorrecoes(Long entidade) {
        final List<EntidadeCorrecao> entidadesCorrecao = entidadeCorrecaoService.getAllEntidadesCorrecao(entidade);

        // Returning early skips the three detail queries when the entidade has no settings.
        if (entidadesCorrecao.isEmpty()) {
            return new ArrayList<>();
        }

        // Fines are keyed by the id of the EntidadeCorrecao they reference, which is the same key
        // type used for the lookups below.
        Map<EntidadeCorrecaoId, List<EntidadeCorrecaoMulta>> multasPorEntidadeCorrecao = entidadeCorrecaoMultaRepository
                .findByIdEntidade(entidade)
                .stream()
                .collect(Collectors.groupingBy(multa -> multa.getId().getEntidadeCorrecao().getId()));

        Map<EntidadeCorrecaoId, List<EntidadeCorrecaoMultaEspecial>> especiaisPorEntidadeCorrecao = entidadeCorrecaoMultaEspecialRepository
                .findByIdEntidade(entidade)
                .stream()
                .collect(Collectors.groupingBy(especial -> especial.getId().getEntidadeCorrecao().getId()));

        // Divida links carry only entidade, exercicio and sequencia, so the key is rebuilt with
        // EntidadeCorrecaoId.of. The lookup below matches only if that id compares equal to
        // entidadeCorrecao.getId() on those values.
        Map<EntidadeCorrecaoId, List<EntidadeCorrecaoDivida>> dividasPorEntidadeCorrecao = entidadeCorrecaoDividaRepository
                .findByIdEntidade(entidade)
                .stream()
                .collect(Collectors.groupingBy(divida -> EntidadeCorrecaoId.of(divida.getId().getEntidade(), divida.getId().getExercicio(), divida.getId().getSequencia())));

        // Settings with no rows get empty List.of() collections, and the output keeps the order
        // returned by getAllEntidadesCorrecao.
        return entidadesCorrecao
                .stream()
                .map(entidadeCorrecao -> EntidadeCorrecaoDTO.of(
                                entidadeCorrecao,
                                multasPorEntidadeCorrecao.getOrDefault(entidadeCorrecao.getId(), List.of()),
                                especiaisPorEntidadeCorrecao.getOrDefault(entidadeCorrecao.getId(), List.of()),
                                dividasPorEntidadeCorrecao.getOrDefault(entidadeCorrecao.getId(), List.of())
                        )
                )
                .collect(Collectors.toList());
    }

    public List<EntidadeCorrecaoDTO> getEntidadesCorrecaoByEntidade(Long entidade) {
        // For entidade 7 the RSQL filter is "id.entidade == 7"; a null entidade is formatted as
        // "null".
        StringBuilder rsqlBuilder = new StringBuilder();

        // Only the first page of 20 settings is read, so an entidade with 25 settings yields 20
        // DTOs.
        final Page<EntidadeCorrecao> result = entidadeCorrecaoRepository.findAll(
                (Specification) new RsqlSpecification(
                        entityManager,
                        rsqlBuilder.append(String.format("id.entidade == %d", entidade)).toString()
                ),
                PageRequest.of(0, 20));
        return result.getContent()
                .stream()
                .map(EntidadeCorrecaoDTO::of)
                .collect(Collectors.toList());
    }

    /**
     * The divida argument is used as the guiaRecolhimento criterion of the query. The method
     * returns null when no rule matches.
     */
    public DividaFormaPagamentoDTO getDividaFormaPagamento(Long entidade,
                                                           Long exercicio,
                                                           Long divida,
                                                           Long formaPagamento) {
        final DividaFormaPagamento dividaFormaPagamento =
                dividaFormaPagamentoRepository
                        .findByEntidadeAndExercicioAndGuiaRecolhimentoAndFormaPagamentoId(entidade,
                                exercicio,
                                divida,
                                formaPagamento);
        return Optional
                .ofNullable(dividaFormaPagamento)
                .map(DividaFormaPagamentoDTO::of)
                .orElse(null);
    }

    /**
     * Unlike the other lookups, this one throws EloValidationException with all three codes in the
     * message when the divida is absent.
     */
    public Divida getDivida(Long entidade, Long exercicio, Long codigoDivida){
        return dividaRepository.findByEntidadeAndExercicioAndDivida(entidade,
                exercicio,
                codigoDivida
        ).orElseThrow(() -> new EloValidationException(String.format("Dívida %d não encontrada no exercício %d para entidade %d", codigoDivida, exercicio, entidade)));
    }
}
