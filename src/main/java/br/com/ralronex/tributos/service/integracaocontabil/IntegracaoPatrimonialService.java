/*
 * Builds accounting-integration lots for patrimonial movements and keeps their status in step with
 * the accounting side. geraIntegracaoPatrimonial gathers nine kinds of movements for the given
 * dates and groups them by entity and date. toIntegracaoPatrimonial then turns each group into a
 * lot with its items, saving every non-zero item. Status changes come in through updateStatus and
 * updateStatusErro. A reversal (ESTORNADO_CONTABILIDADE) also calls
 * movimentacaoDiariaService.reverterIntegracaoData for the lot's date, and in per-entity mode it
 * spreads between a lot and its provision. That mode comes from the
 * INTEGRACAO_PATRIMONIAL_POR_ENTIDADE general parameter, read again on each call, and it also
 * steers findByIdDTO and the flush after item generation.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialProvisao;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonialProvisao;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.dto.EntidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialAgrupadorDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.IntegracaoPatrimonialProvisaoRepository;
import br.com.ralronex.tributos.repository.integracaocontabil.IntegracaoPatrimonialRepository;
import br.com.ralronex.tributos.repository.integracaocontabil.ItemIntegracaoPatrimonialProvisaoRepository;
import br.com.ralronex.tributos.repository.integracaocontabil.ItemIntegracaoPatrimonialRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Spring service built by Lombok's constructor from the final fields; it inherits generic CRUD
 * behaviour for IntegracaoPatrimonial with Long ids.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class IntegracaoPatrimonialService extends CrudService<IntegracaoPatrimonial, Long> {

    private final IntegracaoPatrimonialRepository integracaoPatrimonialRepository;
    private final ItemIntegracaoPatrimonialRepository itemIntegracaoPatrimonialRepository;
    private final MovimentacaoDiariaService movimentacaoDiariaService;
    private final EntidadeServiceImpl entidadeService;
    private final Publisher publisher;
    private final ParametroGeralService parametroGeralService;
    /**
     * The provision lot and its items live in their own tables, linked back to the patrimonial lot
     * through the lot id stored in setLoteIntegracaoPatrimonial.
     */
    private final IntegracaoPatrimonialProvisaoRepository integracaoPatrimonialProvisaoRepository;
    private final ItemIntegracaoPatrimonialProvisaoRepository itemIntegracaoPatrimonialProvisaoRepository;
    private final ContextService contextService;

    /**
     * The id is tried against two tables in per-entity mode. If a provision row with that id
     * exists, its DTO wins. Otherwise the patrimonial lot is mapped with the per-entity flag true.
     * Outside that mode only the patrimonial lot table is read, with the flag false. An empty
     * Optional means neither table has the id.
     */
    public Optional<IntegracaoPatrimonialContabilidadeDTO> findByIdDTO(Long id) {

        Long entidade = contextService.getEntidadePrincipal();
        // UF of the principal entity, or null when no entity info is available; the provision DTO
        // is built from the UF alone, the lot DTO also from the principal entity.
        String uf = entidadeService.getInfoEntidadePrincipal().map(EntidadeDTO::getUnidadeFederacao).orElse(null);

        if (getParametroIntegracaoEntidade(ParametroGeralEnum.INTEGRACAO_PATRIMONIAL_POR_ENTIDADE)) {
            Optional<IntegracaoPatrimonialContabilidadeDTO> integracaoContabilidade = integracaoPatrimonialProvisaoRepository
                    .findById(id).map(ip -> ip.toDto(uf));

            if (!integracaoContabilidade.isEmpty()) {
                return integracaoContabilidade;
            }

            return integracaoPatrimonialRepository.findById(id).map(ip -> ip.toDto(uf, true, entidade));
        }
        return integracaoPatrimonialRepository.findById(id).map(ip -> ip.toDto(uf, false, entidade));
    }

    /**
     * Gera os lotes de integração patrimonial das datas informadas, agrupando as movimentações por entidade e data.
     */
    public List<IntegracaoPatrimonial> geraIntegracaoPatrimonial(List<LocalDate> datasMovimento) {

        log.debug("Iniciando integração patrimonial das datas {}", datasMovimento);

        // The first query's list is the accumulator for all later addAll calls, so the repository
        // must return a mutable list here or addAll throws UnsupportedOperationException.
        List<ItemIntegracaoPatrimonialDTO> movimentacoes = integracaoPatrimonialRepository
                .findInscricoesDiversas(datasMovimento);
        log.debug("Carregou movimentação de inscrição. Movimentações até o momento: {}", movimentacoes.size());
        // Each category is appended to the same list, so the debug counts are running totals
        // rather than per-category sizes.
        movimentacoes.addAll(integracaoPatrimonialRepository.findCancelamentos(datasMovimento));
        log.debug("Carregou movimentação de cancelamentos. Movimentações até o momento: {}", movimentacoes.size());
        movimentacoes.addAll(integracaoPatrimonialRepository.findEstornoCancelamentos(datasMovimento));
        log.debug("Carregou movimentação de estorno de cancelamentos. Movimentações até o momento: {}",
                movimentacoes.size());
        movimentacoes.addAll(integracaoPatrimonialRepository.findEstornoInscricaoEmDividaAtiva(datasMovimento));
        log.debug(
                "Carregou movimentação de estorno de inscrição em dívida ativa. Movimentações até o momento: {}",
                movimentacoes.size());
        movimentacoes.addAll(integracaoPatrimonialRepository.findParcelamentos(datasMovimento));
        log.debug("Carregou movimentação de parcelamentos. Movimentações até o momento: {}", movimentacoes.size());
        movimentacoes.addAll(integracaoPatrimonialRepository.findEstornosParcelamentos(datasMovimento));
        log.debug("Carregou movimentação de estornos de parcelamentos. Movimentações até o momento: {}",
                movimentacoes.size());
        movimentacoes.addAll(integracaoPatrimonialRepository.findReabilitacoesParcelamentos(datasMovimento));
        log.debug("Carregou movimentação de reabilitação de parcelamentos. Movimentações até o momento: {}",
                movimentacoes.size());
        movimentacoes.addAll(integracaoPatrimonialRepository.findAtualizacaoMonetariaParcelamentos(datasMovimento));
        log.debug(
                "Carregou movimentação de atualização monetária de parcelamentos de parcelamentos. Movimentações até o momento: {}",
                movimentacoes.size());
        movimentacoes
                .addAll(integracaoPatrimonialRepository.findEstornosAtualizacaoMonetariaParcelamentos(datasMovimento));
        log.debug(
                "Carregou movimentação de estorno de atualização monetária de parcelamentos de parcelamentos. Movimentações até o momento: {}",
                movimentacoes.size());
        log.debug("Foram encontrados {} registros para o periodo selecionado ", movimentacoes.size());

        // Movements are grouped by the key from toItemIntegracaoPatrimonialAgrupador, and each
        // group becomes one lot. Example: movements for entity 1 on two dates plus entity 2 on one
        // date give three groups and at most three lots. Groups whose lot already exists and is
        // not reversed map to null and are filtered out. groupingBy uses a hash map, so the
        // returned lots come in no date order.
        List<IntegracaoPatrimonial> integracoesPatrimoniais = movimentacoes.stream()
                .collect(Collectors.groupingBy(ItemIntegracaoPatrimonialDTO::toItemIntegracaoPatrimonialAgrupador))
                .entrySet().stream()
                .map(this::toIntegracaoPatrimonial)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        log.debug("Finalizada geração dos itens da integração patrimonial");
        return integracoesPatrimoniais;
    }

    /**
     * Gera o lote de provisão a partir dos itens de um lote de integração patrimonial.
     */
    public IntegracaoPatrimonialProvisao geraIntegracaoPatrimonialProvisao(
            List<ItemIntegracaoPatrimonial> itensIntegracaoPatrimonial) {

        // Every item is assumed to belong to the same lot; the lot, date and entity come from the
        // first item, so an empty list fails here with NoSuchElementException.
        IntegracaoPatrimonial integracaoPatrimonial = itensIntegracaoPatrimonial.getFirst().getIntegracao();

        IntegracaoPatrimonialProvisao integracaoPatrimonialProvisao = new IntegracaoPatrimonialProvisao();
        integracaoPatrimonialProvisao.setDataMovimento(integracaoPatrimonial.getDataMovimento());
        // The provision's entity is the first item's entidadeBaixa, not the lot's entity.
        integracaoPatrimonialProvisao.setEntidade(itensIntegracaoPatrimonial.getFirst().getEntidadeBaixa());
        integracaoPatrimonialProvisao.setExercicio((long) integracaoPatrimonial.getDataMovimento().getYear());
        integracaoPatrimonialProvisao.setDataSolicitacaoIntegracao(LocalDateTime.now());
        integracaoPatrimonialProvisao.setUsuarioCpfCnpjIntegracao(SecurityUtils.getUserAise());
        // Stores the patrimonial lot id so atualizarStatusEstornadoProvisaoPorLote can later find
        // this provision through findByLoteIntegracaoPatrimonial.
        integracaoPatrimonialProvisao.setLoteIntegracaoPatrimonial(integracaoPatrimonial.getId());
        integracaoPatrimonialProvisao.setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
        // The provision is saved before its items so each item built by
        // ItemIntegracaoPatrimonialProvisao.from refers to a persisted parent.
        integracaoPatrimonialProvisaoRepository.save(integracaoPatrimonialProvisao);

        List<ItemIntegracaoPatrimonialProvisao> itens = itensIntegracaoPatrimonial.stream()
                .map(dto -> ItemIntegracaoPatrimonialProvisao.from(dto, integracaoPatrimonialProvisao))
                .collect(Collectors.toList());
        itemIntegracaoPatrimonialProvisaoRepository.saveAll(itens);

        return integracaoPatrimonialProvisao;
    }

    /**
     * One lot per entity and movement date. A date with an existing lot in any situation other
     * than ESTORNADO_CONTABILIDADE is left untouched and yields null. With no lot, a new one is
     * created. A reversed lot is reused: its old items are deleted and regenerated, and its
     * situation goes back to AGUARDANDO_CONTABILIZACAO.
     */
    private IntegracaoPatrimonial toIntegracaoPatrimonial(
            Map.Entry<ItemIntegracaoPatrimonialAgrupadorDTO, List<ItemIntegracaoPatrimonialDTO>> movimentacoes) {
        Long entidade = movimentacoes.getKey().getEntidade();
        LocalDate dataMovimento = movimentacoes.getKey().getDataMovimentacao();
        IntegracaoPatrimonial integracaoPatrimonialFound = integracaoPatrimonialRepository
                .findByEntidadeAndDataMovimento(entidade, dataMovimento);
        // Example: a lot for entity 5 on a date that is AGUARDANDO_CONTABILIZACAO or already
        // accounted is skipped, while one marked ESTORNADO_CONTABILIDADE is rebuilt.
        if (Objects.nonNull(integracaoPatrimonialFound) && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE
                .equals(integracaoPatrimonialFound.getSituacaoIntegracaoPatrimonial())) {
            log.debug("Ignorando os resultados do dia {} pois ele está na situação {}.", dataMovimento,
                    integracaoPatrimonialFound.getSituacaoIntegracaoPatrimonial());
            return null;
        }
        IntegracaoPatrimonial integracaoPatrimonial = Objects.isNull(integracaoPatrimonialFound)
                ? new IntegracaoPatrimonial()
                : integracaoPatrimonialFound;
        if (Objects.isNull(integracaoPatrimonialFound)) {
            integracaoPatrimonial.setDataMovimento(dataMovimento);
            integracaoPatrimonial.setEntidade(entidade);
            // Exercise is the calendar year of the movement date, so a movement on a date in
            // December belongs to that year's exercise.
            integracaoPatrimonial.setExercicio((long) dataMovimento.getYear());
        } else {
            // Old items of a reused lot must go before the new ones are saved; otherwise the
            // regenerated lot would hold both sets and its totals would be doubled.
            itemIntegracaoPatrimonialRepository.deleteByIntegracaoId(integracaoPatrimonial.getId());
        }
        // Request date and user are refreshed on every generation, including a rebuilt reversed
        // lot.
        integracaoPatrimonial.setDataSolicitacaoIntegracao(LocalDateTime.now());
        integracaoPatrimonial.setUsuarioCpfCnpjIntegracao(SecurityUtils.getUserAise());
        integracaoPatrimonial.setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
        integracaoPatrimonialRepository.save(integracaoPatrimonial);

        // Zero-valued movements are dropped using compareTo, so 0 and 0.00 both count as zero. A
        // null valor would throw here. A group made only of zeros still yields a saved lot with no
        // items.
        List<ItemIntegracaoPatrimonial> itens = movimentacoes.getValue().stream()
                .filter(dto -> dto.getValor().compareTo(BigDecimal.ZERO) != 0)
                .<ItemIntegracaoPatrimonial>map(dto -> ItemIntegracaoPatrimonial.from(dto, integracaoPatrimonial))
                .collect(Collectors.toList());

        itemIntegracaoPatrimonialRepository.saveAll(itens);

        // In per-entity mode the pending inserts of the lot and its items are flushed to the
        // database before returning.
        if (getParametroIntegracaoEntidade(ParametroGeralEnum.INTEGRACAO_PATRIMONIAL_POR_ENTIDADE)) {
            integracaoPatrimonialRepository.flush();
            itemIntegracaoPatrimonialRepository.flush();
        }
        return integracaoPatrimonial;
    }

    /**
     * The payload id is first handled as a possible provision id in per-entity mode. Otherwise it
     * is applied as a patrimonial lot id.
     */
    public void updateStatus(IntegracaoPatrimonialPayload payload) {

        if (getParametroIntegracaoEntidade(ParametroGeralEnum.INTEGRACAO_PATRIMONIAL_POR_ENTIDADE)) {
            loteIntegracaoProvisaoAtualizar(payload);
        } else {
            // Outside per-entity mode the payload id is only ever a patrimonial lot id, and no
            // provision is looked up.
            atualizaStatusLotePatrimonial(payload.getId(), payload.getSituacao(), payload.getUsuario(), payload.getData());
        }
    }

    /**
     * Only the patrimonial lot table is touched. An unknown id is logged as an error and no
     * exception is thrown, so the caller cannot tell whether the update happened.
     */
    public void updateStatusErro(Long idIntegracao, String mensagemErro) {
        integracaoPatrimonialRepository.findById(idIntegracao).ifPresentOrElse(integracaoPatrimonial -> {
            integracaoPatrimonial.setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO);
            integracaoPatrimonial.setMensagemErro(mensagemErro);
            integracaoPatrimonialRepository.save(integracaoPatrimonial);
            log.debug("Integração patrimonial {} atualizada para ERRO_CONTABILIZACAO. Mensagem: {}", idIntegracao,
                    mensagemErro);
        }, () -> log.error("Integração patrimonial {} não encontrada.", idIntegracao));
    }

    /**
     * Public path for status callbacks in per-entity mode. A provision with the payload id gets
     * the new situation. On reversal its linked lot is reversed too through
     * atualizaStatusLotePatrimonial, which in this mode looks up the provision again by lot and
     * marks it reversed a second time, so reverterIntegracaoData can run more than once for the
     * same date.
     */
    public void loteIntegracaoProvisaoAtualizar(IntegracaoPatrimonialPayload payload) {
        Optional<IntegracaoPatrimonialProvisao> opt = integracaoPatrimonialProvisaoRepository
                .findById(payload.getId());
        if (opt.isPresent()) {
            IntegracaoPatrimonialProvisao integracaoPatrimonialProvisao = opt.get();
            atualizarStatusProvisao(integracaoPatrimonialProvisao, payload.getId(), payload.getSituacao());
            if (SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(payload.getSituacao())) {
                atualizaStatusLotePatrimonial(integracaoPatrimonialProvisao.getLoteIntegracaoPatrimonial(),
                        SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE, payload.getUsuario(), payload.getData());
            }
        } else {
            // No provision has this id, so it is applied as a patrimonial lot id with the
            // payload's situation, user and date.
            atualizaStatusLotePatrimonial(payload.getId(), payload.getSituacao(), payload.getUsuario(),
                    payload.getData());
        }
    }

    /**
     * Updates the lot first. Then, only in per-entity mode and only for a reversal, cascades the
     * reversal to the provision linked to this lot id. Other situations never reach the provision
     * from here.
     */
    public void atualizaStatusLotePatrimonial(Long id, SituacaoIntegracaoContabil situacao, String usuario,
            LocalDateTime data) {
        atualizarStatusIntegracaoPatrimonial(id, situacao, usuario, data);
        log.info("Atualização de lote de integração patrimonial finalizado.");
        if (getParametroIntegracaoEntidade(ParametroGeralEnum.INTEGRACAO_PATRIMONIAL_POR_ENTIDADE)
                && SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(situacao)) {
            log.info("Vai atualizar o estorno do lote de provisão {}.", id);
            atualizarStatusEstornadoProvisaoPorLote(id, usuario, data);
        }
    }

    /**
     * The idLote parameter only appears in log messages. Any situation is stored, and only a
     * reversal also stamps the reversal date and calls reverterIntegracaoData for the provision's
     * movement date. The situation is compared with equals on the argument, so a null situation
     * throws.
     */
    private void atualizarStatusProvisao(IntegracaoPatrimonialProvisao integracaoPatrimonialProvisao, Long idLote,
            SituacaoIntegracaoContabil situacaoIntegracaoContabil) {
        log.info("Inicio da atualização da provisão do status do lote  integração patrimonial {} atualizado.", idLote);
        integracaoPatrimonialProvisao.setSituacaoIntegracaoPatrimonial(situacaoIntegracaoContabil);
        if (situacaoIntegracaoContabil.equals(SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE)) {
            integracaoPatrimonialProvisao
                    .setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE);
            // In this path the reversal date is always the current time and no reversal user is
            // recorded, unlike the lot path, which uses the payload's values.
            integracaoPatrimonialProvisao.setDataEstornoIntegracao(LocalDateTime.now());
            log.info("Situação do lote provisão de integração patrimonial {} atualizado.", idLote);
            movimentacaoDiariaService.reverterIntegracaoData(integracaoPatrimonialProvisao.getDataMovimento());
            log.info("Movimentação diária da provisão na data {}, atualizada para {}.",
                    DateUtils.localDateToStringFormatoBrasileiro(integracaoPatrimonialProvisao.getDataMovimento()),
                    SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao());
        }
        integracaoPatrimonialProvisaoRepository.save(integracaoPatrimonialProvisao);
    }

    /**
     * An unknown lot id is ignored without logging or error. For a reversal, a null payload date
     * falls back to now and a null user falls back to the current authenticated user.
     */
    private void atualizarStatusIntegracaoPatrimonial(Long id, SituacaoIntegracaoContabil situacao, String usuario,
            LocalDateTime data) {
        integracaoPatrimonialRepository.findById(id).ifPresent(integracaoPatrimonial -> {
            integracaoPatrimonial.setSituacaoIntegracaoPatrimonial(situacao);
            log.info("Situação do lote de integração patrimonial {} atualizado.", id);
            if (SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(situacao)) {
                integracaoPatrimonial
                        .setDataEstornoIntegracao(Optional.ofNullable(data).orElse(LocalDateTime.now()));
                integracaoPatrimonial.setUsuarioCpfCnpjEstornoIntegracao(Optional.ofNullable(usuario).orElse(SecurityUtils.getUserAise()));
                // Per the log that follows, the day's movement is reported as returned to
                // TRIBUTACAO, so it can be integrated again.
                movimentacaoDiariaService.reverterIntegracaoData(integracaoPatrimonial.getDataMovimento());
                log.info("Movimentação diária na data {}, atualizada para {}.",
                        DateUtils.localDateToStringFormatoBrasileiro(integracaoPatrimonial.getDataMovimento()),
                        SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao());
            }
            integracaoPatrimonialRepository.save(integracaoPatrimonial);
        });
    }

    /**
     * Finds the provision linked to the given patrimonial lot id; when there is none, nothing is
     * changed.
     */
    private void atualizarStatusEstornadoProvisaoPorLote(Long id, String usuario, LocalDateTime dataEstorno) {
        Optional<IntegracaoPatrimonialProvisao> opt = integracaoPatrimonialProvisaoRepository
                .findByLoteIntegracaoPatrimonial(id);
        if (opt.isPresent()) {
            IntegracaoPatrimonialProvisao integracaoPatrimonialProvisao = opt.get();
            integracaoPatrimonialProvisao.setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE);
            // The same fallbacks as the lot path: a missing date becomes now and a missing user
            // becomes the current authenticated user.
            integracaoPatrimonialProvisao.setDataEstornoIntegracao(Optional.ofNullable(dataEstorno).orElse(LocalDateTime.now()));
            integracaoPatrimonialProvisao.setUsuarioCpfCnpjEstornoIntegracao(Optional.ofNullable(usuario).orElse(SecurityUtils.getUserAise()));
            log.info("Situação do lote provisão de integração patrimonial {} atualizado.", id);
            movimentacaoDiariaService.reverterIntegracaoData(integracaoPatrimonialProvisao.getDataMovimento());
            log.info("Movimentação diária da provisão na data {}, atualizada para {}.",
                    DateUtils.localDateToStringFormatoBrasileiro(integracaoPatrimonialProvisao.getDataMovimento()),
                    SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao());
            integracaoPatrimonialProvisaoRepository.save(integracaoPatrimonialProvisao);
        }
    }

    /**
     * Fails with EloValidationException when the lot does not exist, instead of returning an empty
     * list.
     */
    public List<IntegracaoPatrimonialPorTipoMovimentoDTO> findTotaisPorTipoMovimentoAndId(Long id) {
        var integracaoPatrimonial = integracaoPatrimonialRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Integração Patrimonial %s não encontrada.", id)));
        var totais = integracaoPatrimonialRepository
                .findTotaisPorTipoMovimentoAndId(integracaoPatrimonial.getId());
        // Sorted in place by the movement type's description, so the repository must return a
        // mutable list.
        totais.sort(Comparator.comparing(total -> total.getTipoMovimento().getDescricao()));

        return totais;
    }

    public TotalizadorIntegracaoPatrimonialDTO getTotalSearch(String search) {
        return integracaoPatrimonialRepository.getTotalSearch(search);
    }

    /**
     * Only lots waiting for accounting or in error can be resent, and any other situation throws
     * before anything is changed or published. Example: an ERRO_CONTABILIZACAO lot is saved as
     * AGUARDANDO_CONTABILIZACAO with its error message cleared, then published. An
     * AGUARDANDO_CONTABILIZACAO lot is published unchanged.
     */
    public void republish(Long id) {
        var integracaoPatrimonial = integracaoPatrimonialRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Integração Patrimonial %s não encontrada.", id)));

        SituacaoIntegracaoContabil situacao = integracaoPatrimonial.getSituacaoIntegracaoPatrimonial();

        if (!SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.equals(situacao)
                && !SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.equals(situacao)) {
            throw new EloValidationException(
                    String.format("Apenas lotes com status %s ou %s podem ser reenviados.",
                            SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.getDescricao(),
                            SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.getDescricao()));
        }

        if (SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.equals(situacao)) {
            integracaoPatrimonial.setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
            integracaoPatrimonial.setMensagemErro(null);
            integracaoPatrimonialRepository.save(integracaoPatrimonial);

        }
        // Publishes through the outbox as a CREATED action, the same action a new lot would use,
        // so the consumer treats a resend like a fresh lot.
        publisher.publish(OutboxActions.CREATED, integracaoPatrimonial.toPayload());
    }

    /**
     * Delegates entirely to the repository's bulk update for this lot id.
     */
    public void updateItensPatrimonialPorEntidade(Long id) {
        integracaoPatrimonialRepository.updateItensPatrimonialPorEntidade(id);
    }

    /**
     * Reads the parameter from the tax module on every call. A missing parameter becomes a
     * RestException with HTTP 500. Callers use the result directly in if conditions, so a null
     * value would throw on unboxing.
     */
    public Boolean getParametroIntegracaoEntidade(ParametroGeralEnum parametroGeralEnum) {
        try {
            return parametroGeralService.getParamValueAsBoolean(parametroGeralEnum,
                    ModuloEnum.MODULO_TRIBUTARIO.getValue());
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Items of one lot restricted to the given entity, as filtered by the repository query.
     */
    public List<ItemIntegracaoPatrimonial> itensIntegracaoPatrimonial(Long idIntegracaoContabil,
            Long entidadePrincipal) {
        return itemIntegracaoPatrimonialRepository.findByItemIntegracaoEntidade(idIntegracaoContabil,
                entidadePrincipal);
    }

    /**
     * The search text is turned into an RSQL filter and then into a Specification with no extra
     * base filter. The repository returns the page together with its totals.
     */
    public Page<IntegracaoPatrimonialDTO> searchWithTotais(String search, Pageable pageable) {
        String rsqlFilterBuilded = buildRsqlFilter(search);
        Specification<IntegracaoPatrimonial> specification = createSpecification(Optional.empty(), rsqlFilterBuilded);
        
        return integracaoPatrimonialRepository.searchWithTotais(specification, pageable);
    }

}
