/*
 * Drives negativation lots through their situacao field. gerarLoteSimulacao checks that the filter
 * finds debts and saves a new lot in GERANDO_SIMULACAO. gerarNegativacoes, registrarNegativacao
 * and excluirRegistroNegativacao each load a lot, accept it only in a fixed set of situations,
 * stamp that step's date and user, and save it in the matching in-progress situation. excluirLote
 * also cancels the lot's linked negativações. None of these methods generates, registers or
 * removes anything itself; they only record the request, and the other methods page lots, a lot's
 * items and an item's debts through RSQL filters.
 */
package br.com.ralronex.tributos.service.lotenegativacao;

import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.ERRO_EXCLUINDO_REGISTRO_NEGATIVACAO;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.ERRO_GERANDO_NEGATIVACOES;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.ERRO_REGISTRANDO_NEGATIVACOES;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.ERRO_SIMULACAO;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.EXCLUINDO_REGISTRO_NEGATIVACAO;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.GERANDO_NEGATIVACOES;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.LOTE_EXCLUIDO;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.NEGATIVACOES_EXCLUIDAS_PARCIALMENTE;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.NEGATIVACOES_GERADAS;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.NEGATIVACOES_REGISTRADAS;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.NEGATIVACOES_REGISTRADAS_PARCIALMENTE;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.REGISTRANDO_NEGATIVACOES;
import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.SIMULACAO_GERADA;
import static br.com.ralronex.tributos.security.SecurityUtils.getUserAise;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItem;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitosItemLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.GeracaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.ItensLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.LoteNegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor( onConstructor = @__( @Autowired ))
public class LoteNegativacaoService extends CrudService<LoteNegativacao, Long> {

    /**
     * Supplies the main entity that scopes the debt queries in validarDebitos.
     */
    private final ContextService contextService;
    private final LoteNegativacaoRepository loteNegativacaoRepository;
    private final LoteNegativacaoItemService loteNegativacaoItemService;
    private final LoteNegativacaoItemDetalheService loteNegativacaoItemDetalheService;
    private final DebitoRepository debitoRepository;
    private final NegativacaoService negativacaoService;

    /**
     * Applies the caller's RSQL filter through the inherited findByRsql and maps each lot of the
     * page to its summary DTO.
     */
    public Page<LoteNegativacaoResumoDTO> findAll(String rsqlFilter, Pageable pageable) {
        return findByRsql(rsqlFilter, pageable).map(LoteNegativacaoResumoDTO::from);
    }

    public LoteNegativacaoResumoDTO findResumoById(Long id) {
        return LoteNegativacaoResumoDTO.from(loteNegativacaoRepository.findResumoById(id));
    }

    /**
     * The filter string built from the DTO is the one checked for debts and also the one stored on
     * the lot, so the saved lot keeps exactly the criteria that were validated.
     */
    public LoteNegativacao gerarLoteSimulacao(GeracaoLoteNegativacaoDTO geracaoLoteNegativacaoDTO) {
        String filtro = geracaoLoteNegativacaoDTO.filterWithValues();
        validarDebitos(filtro, geracaoLoteNegativacaoDTO.getValorMinimo());

        LoteNegativacao loteNegativacao = new LoteNegativacao();
        // A new lot starts in GERANDO_SIMULACAO with today's date in the JVM default time zone and
        // the current user; no items are attached here.
        loteNegativacao.setDataSimulacao(LocalDate.now());
        loteNegativacao.setSituacao(SituacaoLoteNegativacao.GERANDO_SIMULACAO);
        loteNegativacao.setUsuarioSimulacao(getUserAise());
        loteNegativacao.setConvenioNegativacao(geracaoLoteNegativacaoDTO.getConvenioNegativacao());
        loteNegativacao.setFiltro(filtro);

        return loteNegativacaoRepository.save(loteNegativacao);
    }

    public LoteNegativacao gerarNegativacoes(Long id) {
        LoteNegativacao loteNegativacao = findById(id)
                .orElseThrow(() -> new EloValidationException("Lote de Negativação '%d' não encontrado".formatted(id)));

        // Allowed from SIMULACAO_GERADA, or from ERRO_GERANDO_NEGATIVACOES so that a failed
        // generation can be requested again; any other situation is rejected before the lot is
        // changed.
        if (!(SIMULACAO_GERADA.equals(loteNegativacao.getSituacao())
               || ERRO_GERANDO_NEGATIVACOES.equals(loteNegativacao.getSituacao()) )) {
            throw new EloValidationException("Situação do Lote Inválida para Gerar Negativações");
        }

        loteNegativacao.setDataGeracaoNegativacao(LocalDate.now());
        loteNegativacao.setUsuarioGeracaoNegativacao(getUserAise());
        loteNegativacao.setSituacao(GERANDO_NEGATIVACOES);

        return loteNegativacaoRepository.save(loteNegativacao);
    }

    public LoteNegativacao registrarNegativacao(Long id) {
        LoteNegativacao loteNegativacao = findById(id)
                .orElseThrow(() -> new EloValidationException("Lote de Negativação '%d' não encontrado".formatted(id)));

        // Accepts NEGATIVACOES_GERADAS, a failed registration or a partly registered lot, so
        // registration can be requested again for a lot left at
        // NEGATIVACOES_REGISTRADAS_PARCIALMENTE; each call overwrites the registration date and
        // user.
        if (!(NEGATIVACOES_GERADAS.equals(loteNegativacao.getSituacao())
                || ERRO_REGISTRANDO_NEGATIVACOES.equals(loteNegativacao.getSituacao())
                || NEGATIVACOES_REGISTRADAS_PARCIALMENTE.equals(loteNegativacao.getSituacao()))) {
            throw new EloValidationException("Situação do Lote Inválida para Registrar as Negativações");
        }

        loteNegativacao.setDataRegistroNegativacao(LocalDate.now());
        loteNegativacao.setUsuarioRegistroNegativacao(getUserAise());
        loteNegativacao.setSituacao(REGISTRANDO_NEGATIVACOES);

        return loteNegativacaoRepository.save(loteNegativacao);
    }

    public LoteNegativacao excluirRegistroNegativacao(Long id) {
        LoteNegativacao loteNegativacao = findById(id)
                .orElseThrow(() -> new EloValidationException("Lote de Negativação '%d' não encontrado".formatted(id)));

        // Only lots whose negativações were registered, fully or partly, or whose earlier removal
        // failed may have the registration removed; the removal date and user are overwritten on
        // each retry.
        if (!(NEGATIVACOES_REGISTRADAS.equals(loteNegativacao.getSituacao())
                || ERRO_EXCLUINDO_REGISTRO_NEGATIVACAO.equals(loteNegativacao.getSituacao())
                || NEGATIVACOES_EXCLUIDAS_PARCIALMENTE.equals(loteNegativacao.getSituacao()))) {
            throw new EloValidationException("Situação do Lote Inválida para Excluir o Registro das Negativações");
        }

        loteNegativacao.setDataExclusaoRegistroNegativacao(LocalDate.now());
        loteNegativacao.setUsuarioExclusaoRegistroNegativacao(getUserAise());
        loteNegativacao.setSituacao(EXCLUINDO_REGISTRO_NEGATIVACAO);

        return loteNegativacaoRepository.save(loteNegativacao);
    }

    public void excluirLote(Long id) {
        LoteNegativacao loteNegativacao = findById(id)
                .orElseThrow(() -> new EloValidationException("Lote de Negativação '%d' não encontrado".formatted(id)));

        // Deletion is allowed only from a generated or failed simulation or from generated or
        // failed negativações; lots in any other situation, including every in-progress or
        // registered one, are refused.
        if (!(SIMULACAO_GERADA.equals(loteNegativacao.getSituacao())
                || ERRO_SIMULACAO.equals(loteNegativacao.getSituacao())
                || NEGATIVACOES_GERADAS.equals(loteNegativacao.getSituacao())
                || ERRO_GERANDO_NEGATIVACOES.equals(loteNegativacao.getSituacao()))) {
            throw new EloValidationException("Situação do Lote Inválida para Exclusão");
        }

        loteNegativacao.setDataExclusaoLote(LocalDate.now());
        loteNegativacao.setUsuarioExclusaoLote(getUserAise());
        loteNegativacao.setSituacao(LOTE_EXCLUIDO);
        // The lot is kept and marked excluded; this method saves it and never deletes the row.
        loteNegativacao.setExcluido(TRUE);

        // Linked negativações are cancelled before the lot is saved; if the cancellation throws,
        // the save on the next line is not reached.
        cancelarNegativacoes(loteNegativacao.getItens());
        loteNegativacaoRepository.save(loteNegativacao);
    }

    /**
     * Without a minimum value any debt matching the filter is enough; with one, at least one
     * cadastro must reach it in total. Both checks fail with the same message, so a caller cannot
     * tell which one failed.
     */
    private void validarDebitos(String filtro, BigDecimal valorMinimo) {
        Long entidade = contextService.getEntidadePrincipal();
        if(isNull(valorMinimo) && debitoRepository.findDebitosGeracaoNegativacao(filtro, entidade).isEmpty()) {
            throw new EloValidationException("Não foram encontrados débitos para os filtros informados.");
        }
        if(nonNull(valorMinimo) && semDebitosComValorMinimo(filtro, entidade, valorMinimo)) {
            throw new EloValidationException("Não foram encontrados débitos para os filtros informados.");
        }
    }

    /**
     * Sums the debt values per cadastro and returns true when no total reaches the minimum.
     * Example: cadastro A has debts of 30 and 40 and cadastro B one of 50; with a minimum of 60, A
     * totals 70 and passes, while with 80 neither does and this returns true. An empty debt list
     * also returns true.
     */
    private boolean semDebitosComValorMinimo(String filtro, Long entidade, BigDecimal valorMinimo) {
        return debitoRepository.findDebitosGeracaoNegativacao(filtro, entidade).stream()
            .collect(Collectors.groupingBy(DebitoSimulacaoLoteNegativacaoDTO::getIdCadastroGeral,
                 Collectors.reducing(BigDecimal.ZERO, DebitoSimulacaoLoteNegativacaoDTO::getValor, BigDecimal::add)))
            .values().stream()
            .noneMatch(totalCadastro -> totalCadastro.compareTo(valorMinimo) >= 0);
    }

    /**
     * Each item search is confined to the lot: the lot clause and the caller's search are each
     * wrapped in parentheses and joined by and, so a search a==1,b==2 on lot 5 becomes
     * (lote.id==5) and (a==1,b==2), and its or cannot reach items of other lots.
     */
    public Page<ItensLoteNegativacaoDTO> findItensByLoteId(Long id, String search, Pageable pageable) {
        String idClause = "lote.id==%d".formatted(id);
        // Unbalanced parentheses are rejected before the search is spliced into the combined
        // expression, where they could change its grouping.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String searchWithIdClause = search.isEmpty() ? idClause : "(%s) and (%s)".formatted(idClause, search);
        Specification<LoteNegativacaoItem> specification = RsqlUtils.createSpecFrom(getEm(), searchWithIdClause);

        return loteNegativacaoItemService.findAll(specification,pageable).map(ItensLoteNegativacaoDTO::from);
    }

    public Page<DebitosItemLoteNegativacaoDTO> findDebitosByLoteItemId(Long id, Pageable pageable) {
        // The item id is appended into an RSQL equality on item.id and run through the detail
        // service's inherited findByRsql.
        return loteNegativacaoItemDetalheService.findByRsql("item.id==" + id, pageable)
                .map(DebitosItemLoteNegativacaoDTO::from);
    }

    /**
     * Items with no negativacao are skipped; the resulting list may be empty and is still passed
     * to setCanceladas.
     */
    private void cancelarNegativacoes(List<LoteNegativacaoItem> itens) {
        List<Negativacao> negativacoes = itens.stream()
                .map(LoteNegativacaoItem::getNegativacao)
                .filter(Objects::nonNull)
                .toList();

        negativacaoService.setCanceladas(negativacoes);
    }

}
