/*
 * Builds collection-journal DTOs from repository query rows. The list methods fill a filter with
 * the period and with the movement types picked by isEstorno, fetch every matching row and copy
 * each one into a fresh DTO from the supplier. The screen methods take the main entity from the
 * context and leave paging and totals to the repository. The default TCE operation type is looked
 * up once per call from the entity's UF and reused for every row.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoEstornoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoItemDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.DiarioArrecadacaoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.TipoOperacaoTceService;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Collection journal (diário de arrecadação) of the accounting integration: the entries of a
 * period for the accounting system (collections and reversals apart), and the filtered, paged
 * query with its totals for the screen. Every entry carries the entity UF's default TCE operation
 * type next to the deduction's own.
 */
@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class DiarioArrecadacaoService {

    private final DiarioArrecadacaoRepository diarioArrecadacaoRepository;
    private final ContextService contextService;
    private final EntidadeServiceImpl entidadeService;
    private final TipoOperacaoTceService tipoOperacaoTceService;

    /** Collection entries (every movement that is not a reversal) of the entity in the period. */
    public List<DiarioArrecadacaoDTO> findAllDiariosArrecadacao(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        // false selects each TipoMovimento whose isEstorno is false.
        return findAll(entidade, dataInicial, dataFinal, false, DiarioArrecadacaoDTO::new);
    }

    /** Reversal entries (ESTORNO_PAGAMENTO, ESTORNO_CREDITO) of the entity in the period. */
    public List<DiarioArrecadacaoEstornoDTO> findAllDiariosArrecadacaoEstornos(Long entidade, LocalDate dataInicial,
                                                                             LocalDate dataFinal) {
        return findAll(entidade, dataInicial, dataFinal, true, DiarioArrecadacaoEstornoDTO::new);
    }

    public Page<DiarioArrecadacaoItemDTO> findDiariosArrecadacao(FiltroDiarioArrecadacaoDTO filtro, Pageable pageable) {
        // The screen always uses the context's main entity, while the list methods receive the
        // entity as an argument.
        Long entidade = contextService.getEntidadePrincipal();
        // Looked up once before paging, then shared by every mapped row of the page.
        TipoOperacaoTce tipoOperacaoTcePadrao = getTipoOperacaoTcePadrao(entidade);
        return diarioArrecadacaoRepository.findDiariosArrecadacao(filtro, entidade, pageable)
            .map(consulta -> DiarioArrecadacaoItemDTO.of(consulta, tipoOperacaoTcePadrao));
    }

    public TotalizadorDiarioArrecadacaoDTO getTotalizador(FiltroDiarioArrecadacaoDTO filtro) {
        // Totals take the same filter and context entity as findDiariosArrecadacao but are not
        // paged.
        return diarioArrecadacaoRepository.getTotalizador(filtro, contextService.getEntidadePrincipal());
    }

    private <T extends DiarioArrecadacaoDTO> List<T> findAll(Long entidade, LocalDate dataInicial, LocalDate dataFinal,
                                                              boolean estorno, Supplier<T> novo) {
        FiltroDiarioArrecadacaoDTO filtro = new FiltroDiarioArrecadacaoDTO();
        filtro.setDataArrecadacaoInicial(dataInicial);
        filtro.setDataArrecadacaoFinal(dataFinal);
        // Any movement types already on the filter are replaced, so every type on one side of the
        // estorno split is requested. The period bounds are passed as given.
        filtro.setTiposMovimento(Arrays.stream(TipoMovimento.values())
            .filter(tipo -> tipo.isEstorno() == estorno)
            .collect(Collectors.toList()));

        // Only the TCE code of the default type is kept, and every row receives it.
        String codigoTipoOperacaoPadrao = getTipoOperacaoTcePadrao(entidade).getCodigoTce();
        // Stream.toList returns an unmodifiable list, so callers cannot add or remove entries.
        return diarioArrecadacaoRepository.findAllDiariosArrecadacao(filtro, entidade).stream()
            .map(consulta -> preencher(novo.get(), consulta, codigoTipoOperacaoPadrao))
            .toList();
    }

    private TipoOperacaoTce getTipoOperacaoTcePadrao(Long entidade) {
        // The default is keyed by the entity's state abbreviation. getUfEntidade gives null for an
        // unknown entity or for one without UF.
        return tipoOperacaoTceService.findTipoOperacaoTcePadrao(entidadeService.getUfEntidade(entidade));
    }

    private static <T extends DiarioArrecadacaoDTO> T preencher(T dto, DiarioArrecadacaoConsultaDTO consulta,
                                                                String codigoTipoOperacaoPadrao) {
        dto.setId(consulta.getIdLoteItemIntegracaoContabil());
        dto.setDataArrecadacao(consulta.getDataArrecadacao());
        dto.setTipoPessoa(TipoPessoa.fromString(consulta.getTipoPessoa()));
        dto.setCpfCnpj(consulta.getCpfCnpj());
        // A null legal situation stays null. Otherwise the number is narrowed with intValue and
        // mapped through SituacaoLegal.fromValue.
        dto.setSituacaoLegal(Optional.ofNullable(consulta.getSituacaoLegal())
            .map(situacao -> SituacaoLegal.fromValue(situacao.intValue()))
            .orElse(null));
        dto.setTipoOrigemReceita(consulta.getTipoOrigemReceita());
        dto.setCodigoTributo(consulta.getCodigoTributo());
        // The operation code is the same default for every row, while the deduction code comes
        // from the row itself.
        dto.setCodigoTipoOperacao(codigoTipoOperacaoPadrao);
        dto.setCodigoTipoOperacaoDeducao(consulta.getCodigoTipoOperacaoDeducao());
        dto.setTipoMovimento(consulta.getTipoMovimento());
        dto.setClassificacaoTributo(consulta.getClassificacaoTributo());
        dto.setValorTributo(consulta.getValorTributo());
        dto.setValorDeducao(consulta.getValorDeducao());
        dto.setIdLote(consulta.getIdLote());
        return dto;
    }
}
