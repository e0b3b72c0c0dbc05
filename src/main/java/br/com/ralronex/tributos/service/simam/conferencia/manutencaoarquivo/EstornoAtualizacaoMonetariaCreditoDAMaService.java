/*
 * Lists and saves estornos of atualização monetária for crédito em dívida ativa. find filters
 * EstornoAtualizacaoMonetariaCreditoDA by dtEstorno within the given range, optionally narrows the
 * result with an RSQL search, and maps each page entry to a DTO. updateAll checks each DTO's
 * cdControleLeiAto against AtoRepository for the context's main entity. It saves the whole batch
 * with saveAll only if no DTO ends up with an error.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDARepository;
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
public class EstornoAtualizacaoMonetariaCreditoDAMaService
        implements ManutencaoArquivoSimAmService<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> {

    private final EntityManager entityManager;
    private final EstornoAtualizacaoMonetariaCreditoDARepository estornoAtualizacaoCreditoDARepository;
    /**
     * Supplies the entidade principal that scopes every Ato lookup in the batch.
     */
    private final ContextService contextService;
    private final AtoRepository atoRepository;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    public Page<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> find(String search,
            LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        // cb.between is inclusive at both ends, so records whose dtEstorno equals dataInicial or
        // dataFinal are returned.
        Specification<EstornoAtualizacaoMonetariaCreditoDA> dateSpecification =
                (root, query, cb) -> cb.between(root.get("dtEstorno"), cb.literal(dataInicial),
                        cb.literal(dataFinal));
        // A blank search keeps only the date range; any RSQL text is parsed against the
        // EntityManager and ANDed, restricting results further.
        Specification<EstornoAtualizacaoMonetariaCreditoDA> especification =
                StringUtils.isBlank(search) ? dateSpecification :
                        dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));

        // The repository applies paging and sorting; Page.map converts the content and keeps the
        // page metadata.
        return this.estornoAtualizacaoCreditoDARepository.findAll(especification, pageable)
                .map(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO::from);
    }

    @Override
    public List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> updateAll(
            List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> arquivos) {
        // When any DTO is flagged, nothing is persisted and only the flagged DTOs go back,
        // carrying their messages.
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream()
                    .filter(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO::hasError)
                    .collect(Collectors.toList());
        }

        this.estornoAtualizacaoCreditoDARepository.saveAll(arquivos.stream()
                .map(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO::toEstAtualizacaoMonetariaCreditoDA)
                .collect(Collectors.toList()));
        return arquivos;
    }

    private boolean areRegistrosValidos(
            List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> estArrecadacaoTipoCreditoDA) {
        // Read once per batch and reused for each DTO's lookup.
        Long entidade = contextService.getEntidadePrincipal();
        return estArrecadacaoTipoCreditoDA.stream()
                .reduce(Boolean.TRUE, (result, current) -> {
                            try {
                                validaCdControleLeiAto(current, entidade);
                            } catch (EloValidationException e) {
                                current.setMensagemErro(e.getMessage());
                            }
                            // Validation runs before the accumulated result is combined, so a
                            // failure on the first DTO does not stop the later ones from getting
                            // their own messages.
                            return result && !current.hasError();
                        },
                        (a, b) -> a && b);
    }

    private void validaCdControleLeiAto(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO estArrecadacaoTipoCreditoDA,
            Long entidade) {
        // Only the presence of a matching Ato matters here, found by entity plus cdControleLeiAto.
        Optional<Long> idAto = this.atoRepository
                .findByIdAto(entidade, estArrecadacaoTipoCreditoDA.getCdControleLeiAto())
                .map(Ato::getIdAto);

        // An empty result raises EloValidationException, which areRegistrosValidos stores on the
        // DTO; the message names both cdControleLeiAto and the DTO id.
        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format(
                    "O controle de Lei/Ato %d com código %d da tabela AtualizacaoMonetariaCreditoDA não está presente " +
                            "na tabela CgAto.",
                    estArrecadacaoTipoCreditoDA.getCdControleLeiAto(),
                    estArrecadacaoTipoCreditoDA.getId()));
        }
    }
}
