/*
 * Lists and saves estornos of atualização monetária de crédito. find pages
 * EstornoAtualizacaoMonetariaCredito entities whose dtEstorno falls between the two dates,
 * optionally narrowed by an RSQL search, converting each to a DTO. updateAll validates every DTO
 * by looking up its cdControleLeiAto as an Ato of the context's main entity. The batch goes to the
 * repository in a single saveAll only when all DTOs pass; otherwise only the failing ones are
 * returned.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoCreditoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EstornoAtualizacaoMonetariaCreditoMaService
        implements ManutencaoArquivoSimAmService<EstornoAtualizacaoMonetariaCreditoMaDTO> {

    /**
     * Serves both the paged search and the batch save for this record type.
     */
    private final EstornoAtualizacaoCreditoRepository estornoAtualizacaoCreditoRepository;
    private final AtualizacaoMonetariaCreditoRepository atualizacaoMonetariaCreditoRepository;
    /**
     * Used to confirm that each DTO's cdControleLeiAto exists as an Ato for the current entity.
     */
    private final AtoRepository atoRepository;
    private final EntityManager entityManager;
    private final ContextService contextService;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO;
    }

    @Override
    public Page<EstornoAtualizacaoMonetariaCreditoMaDTO> find(String search, LocalDate dataInicial,
            LocalDate dataFinal, Pageable pageable) {
        // Inclusive range on dtEstorno: with dataInicial equal to dataFinal, only records of that
        // single day match.
        Specification<EstornoAtualizacaoMonetariaCredito> dateSpecification =
                (root, query, cb) -> cb.between(root.get("dtEstorno"), cb.literal(dataInicial),
                        cb.literal(dataFinal));
        // The RSQL search, when not blank, is combined with AND, never OR, so results always stay
        // inside the date range.
        Specification<EstornoAtualizacaoMonetariaCredito> especification =
                StringUtils.isBlank(search) ? dateSpecification :
                        dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));

        return this.estornoAtualizacaoCreditoRepository.findAll(especification, pageable)
                .map(EstornoAtualizacaoMonetariaCreditoMaDTO::from);
    }

    @Override
    public List<EstornoAtualizacaoMonetariaCreditoMaDTO> updateAll(
            List<EstornoAtualizacaoMonetariaCreditoMaDTO> arquivos) {
        // If any record fails, the database is left untouched and just the records reporting
        // hasError are sent back.
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream()
                    .filter(EstornoAtualizacaoMonetariaCreditoMaDTO::hasError)
                    .collect(Collectors.toList());
        }

        this.estornoAtualizacaoCreditoRepository.saveAll(arquivos.stream()
                .map(EstornoAtualizacaoMonetariaCreditoMaDTO::toEstAtualizacaoMonetariaCredito)
                .collect(Collectors.toList()));
        // On success the input DTOs are returned as received, not the saved entities.
        return arquivos;
    }

    private boolean areRegistrosValidos(
            List<EstornoAtualizacaoMonetariaCreditoMaDTO> estArrecadacaoTipoCredito) {
        // One context lookup serves the whole batch instead of one per DTO.
        Long entidade = contextService.getEntidadePrincipal();
        return estArrecadacaoTipoCredito.stream()
                .reduce(Boolean.TRUE, (result, current) -> {
                            try {
                                validaCdControleLeiAto(current, entidade);
                            } catch (EloValidationException e) {
                                // Catching here turns the exception into per-record feedback
                                // instead of aborting the batch.
                                current.setMensagemErro(e.getMessage());
                            }
                            return result && !current.hasError();
                        },
                        (a, b) -> a && b);
    }

    private void validaCdControleLeiAto(EstornoAtualizacaoMonetariaCreditoMaDTO estArrecadacaoTipoCredito,
            Long entidade) {
        Optional<Long> idAto = this.atoRepository
                .findByIdAto(entidade, estArrecadacaoTipoCredito.getCdControleLeiAto())
                .map(Ato::getIdAto);

        // No Ato for that entity and code means the record cannot be saved; the message identifies
        // it by getIdTceAtualizaMoneCredEst.
        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format(
                    "O controle de Lei/Ato %d com código %d da tabela EstornoAtualizacaoMonetariaCredito não " +
                            "está presente na tabela CgAto.",
                    estArrecadacaoTipoCredito.getCdControleLeiAto(),
                    estArrecadacaoTipoCredito.getIdTceAtualizaMoneCredEst()));
        }
    }
}
