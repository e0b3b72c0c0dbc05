/*
 * Handles SIMAM file maintenance for reversals of active-debt credit deductions: it lists them and
 * saves edited batches. find combines an inclusive reversal-date range with an optional RSQL
 * search and maps each page to DTOs. updateAll first validates every DTO against existing
 * deductions and against acts of the context's main entity. If any DTO fails, it returns only the
 * failing DTOs, each with its message, and saves nothing; otherwise it saves them all and returns
 * the input list.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmService;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EstornoDeducaoCreditoDAMaService implements ManutencaoArquivoSimAmService<EstornoDeducaoCreditoDividaAtivaMaDTO> {
    /**
     * In the code shown, entityManager is used only to turn the RSQL search text into a
     * Specification.
     */
    private final EntityManager entityManager;
    private final EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository;
    private final ContextService contextService;
    private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDARepository;
    private final AtoRepository atoRepository;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    public Page<EstornoDeducaoCreditoDividaAtivaMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        // cb.between is inclusive, so reversals dated exactly on dataInicial or dataFinal are
        // included.
        Specification<EstornoDeducaoCreditoDividaAtiva> dateSpecification =
                (root, query, cb) -> cb.between(root.get("dtEstorno"), cb.literal(dataInicial), cb.literal(dataFinal));
        // A null, empty or whitespace-only search keeps only the date condition; any other text is
        // parsed as RSQL and combined with the dates using AND.
        Specification<EstornoDeducaoCreditoDividaAtiva> specification = StringUtils.isBlank(search)
                ? dateSpecification
                : dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));

        // Mapping the Page converts each entity to a DTO and keeps the paging totals and page
        // request.
        return estornoDeducaoCreditoDividaAtivaRepository.findAll(specification, pageable)
                .map(EstornoDeducaoCreditoDividaAtivaMaDTO::from);
    }

    @Override
    public List<EstornoDeducaoCreditoDividaAtivaMaDTO> updateAll(List<EstornoDeducaoCreditoDividaAtivaMaDTO> arquivos) {
        // Validation runs over the whole batch before anything is written, so a batch with one bad
        // record saves none of its records.
        if (!areRegistrosValidos(arquivos)) {
            // Only DTOs with an error are returned, so the caller can tell from a non-empty subset
            // that the save did not happen.
            return arquivos.stream()
                    .filter(EstornoDeducaoCreditoDividaAtivaMaDTO::hasError)
                    .collect(Collectors.toList());
        }

        // All DTOs are converted and saved in a single saveAll call; an empty list passes
        // validation (the reduce starts at TRUE) and saves nothing.
        estornoDeducaoCreditoDividaAtivaRepository.saveAll(
                arquivos.stream()
                        .map(EstornoDeducaoCreditoDividaAtivaMaDTO::toDeducaoCredito)
                        .collect(Collectors.toList()));

        return arquivos;
    }

    private boolean areRegistrosValidos(List<EstornoDeducaoCreditoDividaAtivaMaDTO> estornoDeducaoCredito) {
        // The main entity from the context scopes the act lookup in validaCdControleLeiAto.
        Long entidade = contextService.getEntidadePrincipal();

        // todos os registros são validados, para que cada um receba sua mensagem de erro
        return estornoDeducaoCredito
                .stream()
                .reduce(Boolean.TRUE, (result, current) -> {
                    // Checks run in order and the first failure throws, so validaCdControleLeiAto
                    // is skipped and each record gets at most one message from these checks.
                    try {
                        validaNrDeducao(current);
                        validaCdControleLeiAto(current, entidade);
                    } catch (EloValidationException e) {
                        current.setMensagemErro(e.getMessage());
                    }
                    // The current record is checked before the result is folded in, so a failure
                    // earlier in the batch never skips validating later records.
                    return !current.hasError() && result;
                }, (a, b) -> a && b);
    }

    /**
     * A reversal is accepted only if a deduction exists with the same deduction number and year.
     * For example, if no deduction has that number/year pair, the record gets a message quoting
     * both values.
     */
    private void validaNrDeducao(EstornoDeducaoCreditoDividaAtivaMaDTO estornoDeducaoCreditoDA) {
        if (!deducaoCreditoDARepository.existsByNrDeducaoAndNrAnoDeducao(
                estornoDeducaoCreditoDA.getNrDeducao(),
                estornoDeducaoCreditoDA.getNrAnoDeducao())) {
            throw new EloValidationException(String.format("Não foi encontrado registro de Dedução de crédito em Divida Ativa com a chave NrDeducao/NrAnoDeducao com os valores %s/%s.",
                    estornoDeducaoCreditoDA.getNrDeducao(),
                    estornoDeducaoCreditoDA.getNrAnoDeducao()));
        }
    }

    /**
     * The act is looked up by the main entity and the record's control code; only whether it
     * exists matters, and the record id is put in the message to identify the row.
     */
    private void validaCdControleLeiAto(EstornoDeducaoCreditoDividaAtivaMaDTO arrecadacaoTipoCredito, Long entidade) {
        Optional<Long> idAto = atoRepository.findByIdAto(entidade, arrecadacaoTipoCredito.getCdControleLeiAto())
                .map(Ato::getIdAto);

        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format("O controle de Lei/Ato %d com código %d da tabela EstornoDeducaoCreditoDA não está presente na tabela CgAto.",
                    arrecadacaoTipoCredito.getCdControleLeiAto(),
                    arrecadacaoTipoCredito.getId()));
        }
    }
}
