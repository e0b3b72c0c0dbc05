/*
 * Manages credit refunds (restituições). A refund is built from a summary DTO that holds items and
 * per-tax debit lines, can receive monetary correction, and moves between the situations
 * AGUARDANDO, DEVOLVIDO, CANCELADO and INUTILIZADO, while a separate integration status tracks the
 * accounting side. createDevolucaoCredito assembles the entity through saveItens and
 * realizarCorrecao, and takes the credit bank account either from the Único integration or from
 * the DTO; saveDevolucaoCredito and updateDevolucaoCredito persist the result. Confirmation,
 * whether manual or from the accounting return, checks balances, raises the refunded amount on the
 * matching payment-debit rows, updates credits and installment situations, and writes debit
 * observations; estornarDevolucao reverses those steps. publicarDevolucao hands the refund to an
 * outbox publisher, and batch inutilization passes id slices to a chunk service.
 */
package br.com.ralronex.tributos.service.devolucaocredito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.TipoDevolucaoCredito;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebitoId;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.domain.devolucaocredito.StatusIntegracaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.MovimentacaoDiariaDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.ContaUnicoRequestDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoInutilizacaoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoInutilizacaoLoteDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoResumoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.DevolucaoCreditoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.PagamentoDebitoRepository;
import br.com.ralronex.tributos.rsql.RsqlSpecification;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BancoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContaBancariaService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.MotivoDeducaoService;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.service.PagamentoBoletoService;
import br.com.ralronex.tributos.service.PagamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;
import br.com.ralronex.tributos.service.unico.BancoAgenciaClientUnico;
import br.com.ralronex.tributos.service.unico.PessoaClientUnico;
import br.com.ralronex.unico.client.dto.AgenciaDTO;
import br.com.ralronex.unico.client.dto.BancoDTO;
import br.com.ralronex.unico.client.dto.PessoaBancoDTO;
import br.com.ralronex.unico.client.dto.PessoaContaDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Lombok generates a constructor over all final fields, so Spring injects every collaborator below
 * through it. Methods that need the bank/agency client get it through getBancoAgenciaClientUnico,
 * which throws a validation error when that client is absent.
 */
@Service
@AllArgsConstructor
@Slf4j
public class DevolucaoCreditoService extends CrudService<DevolucaoCredito, Long> {
    /**
     * Upper bound on how many ids go to one call of the chunk service during batch inutilization.
     * For example, 1,200 ids are sent in three calls covering 0–500, 500–1000 and 1000–1200.
     */
    private static final int CHUNK_INUTILIZACAO_DEVOLUCAO = 500;
    private final MotivoDeducaoService motivoDeducaoService;
    private final PessoaService pessoaService;
    private final CadastroGeralService cadastroGeralService;
    private final DevolucaoCreditoRepository devolucaoCreditoRepository;
    private final ContaBancariaService contaBancariaService;
    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
    private final PagamentoDebitoRepository pagamentoDebitoRepository;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DebitoParcelaService debitoParcelaService;
    private final MovimentacaoDiariaService movimentacaoDiariaService;
    private final CreditoService pagamentoCreditoService;
    private final PagamentoBoletoService pagamentoBoletoService;
    private final PagamentoService pagamentoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final FormaPagamentoService formaPagamentoService;
    private final FormaCorrecaoService formaCorrecaoService;
    private final DevolucaoCreditoChunkService devolucaoCreditoChunkService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final ParametroGeralService parametroGeralService;
    private final BancoService bancoService;
    /**
     * Injected as an Optional, so it is empty when no such bean exists in the context.
     */
    private final Optional<PessoaClientUnico> pessoaClientUnico;
    private final Optional<BancoAgenciaClientUnico> bancoAgenciaClientUnico;
    private final ContextService contextService;
    private final EntidadeRepository entidadeRepository;
    private final Publisher publisher;

    /**
     * Pages refunds as restitution DTOs. The inherited buildRsqlFilter turns the optional search
     * text into an RSQL expression, with a missing search passed as "". A blank result skips the
     * specification and pages every refund.
     */
    public Page<DevolucaoCreditoRestituicaoDTO> getDevolucaoCreditos(Optional<String> search, Pageable pageable) {
        String rsqlFilter = buildRsqlFilter(search.orElse(""));
        if (StringUtils.isBlank(rsqlFilter)) {
            return findAll(pageable).map(DevolucaoCreditoRestituicaoDTO::from);
        }
        // A non-blank filter is wrapped in an RsqlSpecification, and no extra criteria Optional is
        // passed to createSpecification.
        Specification<DevolucaoCredito> spec = new RsqlSpecification<>(createSpecification(Optional.empty(), rsqlFilter));
        return findAll(spec, pageable).map(DevolucaoCreditoRestituicaoDTO::from);
    }

    /**
     * Builds one DevolucaoCreditoItem per DTO item and one DevolucaoCreditoDebito per
     * payment-debit line, then applies correction. No repository save is called here. The returned
     * list is meant for createDevolucaoCredito, which attaches it to the refund that its caller
     * saves. Any missing referenced record, or any line above its balance, throws and stops the
     * whole build.
     */
    public List<DevolucaoCreditoItem> saveItens(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO, DevolucaoCredito devolucaoCredito) {
        // The item sequence is part of the item key together with the refund, so numbering starts
        // at 1 on every call. An AtomicLong is used because the lambda below can only capture
        // effectively final variables.
        AtomicLong sequenciaItem = new AtomicLong(1L);

        List<DevolucaoCreditoItem> devolucaoCreditoItems = devolucaoCreditoRestituicaoDTO.getItens().stream().map(item -> {
            DevolucaoCreditoItem devolucaoCreditoItem = new DevolucaoCreditoItem();
            DevolucaoCreditoItemId devolucaoCreditoItemId = new DevolucaoCreditoItemId();

            // The item's refund value is the sum of valorADevolver over its lines, and an item
            // with no lines gets zero. For example, lines of 30.00 and 12.50 give 42.50.
            BigDecimal valorDevolucao = item.getPagamentoDebitos().stream()
                    .map(PagamentoDebitoPorTributoDTO::getValorADevolver)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Both lookups return null when the DTO references nothing, and throw a validation
            // error when a referenced record does not exist.
            var pagamentoCredito = getCreditoIfExists(item.getIdCredito());
            var pagamento = getPagamentoIfExists(item.getEntidade(), item.getPagamento(), item.getExercicioPagamento());
            // The owner is linked by cadastro geral when both type and code are present, and that
            // lookup includes logically deleted records. Otherwise the contributor id is used.
            // With neither, the item gets no owner.
            if (Objects.nonNull(item.getTipoCadastro()) && Objects.nonNull(item.getCadastroGeral())) {
                devolucaoCreditoItem.setCadastroGeral(cadastroGeralService
                        .findByTipoCadastroAndCadastroGeralIncluindoExclusaoLogica(item.getTipoCadastro(), item.getCadastroGeral())
                        .orElseThrow(() -> new EloValidationException("Cadastro Geral não encontrado.")));
            } else if (Objects.nonNull(item.getIdContribuinte())) {
                devolucaoCreditoItem.setContribuinte(pessoaService.findOne(item.getIdContribuinte()));
            }

            devolucaoCreditoItem.setValorDevolucao(valorDevolucao);
            // The correction and corrected values are copied from the DTO as given;
            // realizarCorrecao may later clear them or add to them.
            devolucaoCreditoItem.setValorCorrecao(item.getValorCorrecao());
            devolucaoCreditoItem.setValorCorrigido(item.getValorCorrigido());
            devolucaoCreditoItem.setEntidade(item.getEntidade());
            devolucaoCreditoItem.setExercicio(item.getExercicioCreditoContribuinte());
            devolucaoCreditoItem.setCodigoCreditoContribuinte(item.getCreditoContribuinte());
            // getAndIncrement hands out 1, 2, 3 in the stream order of the DTO items.
            devolucaoCreditoItemId.setSequenciaItem(sequenciaItem.getAndIncrement());

            devolucaoCreditoItemId.setDevolucaoCredito(devolucaoCredito);

            devolucaoCreditoItem.setId(devolucaoCreditoItemId);
            devolucaoCreditoItem.setPagamentoCredito(pagamentoCredito);
            devolucaoCreditoItem.setPagamento(pagamento);

            // The payment's exercise and code are copied from its composite id onto the item, but
            // only when a payment was found.
            Optional.ofNullable(pagamento).ifPresent(p -> {
                devolucaoCreditoItem.setExercicioPagamento(p.getId().getExercicioPagamento());
                devolucaoCreditoItem.setCodigoPagamento(p.getId().getPagamento());
            });

            // Debit numbering restarts at 1 for each item, since the debit key includes its item.
            AtomicLong sequenciaDebito = new AtomicLong(1L);

            List<DevolucaoCreditoDebito> devolucaoCreditoDebitos = new ArrayList<>();

            item.getPagamentoDebitos().forEach(debitoDTO -> {
                // Each line is checked against its own saldoADevolver before its entity is built.
                // One line above its balance aborts the whole call.
                validateSaldoItem(debitoDTO);

                DevolucaoCreditoDebitoId devolucaoCreditoDebitoId = new DevolucaoCreditoDebitoId();
                devolucaoCreditoDebitoId.setDevolucaoCreditoItem(devolucaoCreditoItem);
                devolucaoCreditoDebitoId.setSequenciaDebito(sequenciaDebito.getAndIncrement());

                DevolucaoCreditoDebito devolucaoCreditoDebito = new DevolucaoCreditoDebito();

                devolucaoCreditoDebito.setId(devolucaoCreditoDebitoId);
                // The original value is the debit's calculated value, while the refunded value is
                // what this refund returns of it.
                devolucaoCreditoDebito.setValorOriginal(debitoDTO.getValorCalculado());
                devolucaoCreditoDebito.setValorDevolvido(debitoDTO.getValorADevolver());
                devolucaoCreditoDebito.setDebitoParcelaTributo(debitoParcelaTributoRepository
                        .findById(debitoDTO.getIdDebitoParcelatributo())
                        .orElseThrow(() -> new EloValidationException("Debito Parcela Tributo não encontrado.")));
                // The payment-debit row is keyed by the boleto payment id plus the tax debit
                // loaded just above, so the tax-debit lookup has to come first.
                devolucaoCreditoDebito.setPagamentoDebito(pagamentoDebitoRepository
                        .findOne(PagamentoDebitoId.of(debitoDTO.getIdPagamentoBoleto(),
                                devolucaoCreditoDebito.getDebitoParcelaTributo())));
                devolucaoCreditoDebito.setPagamentoBoleto(pagamentoBoletoService
                        .findOne(debitoDTO.getIdPagamentoBoleto()));

                devolucaoCreditoDebitos.add(devolucaoCreditoDebito);
            });

            devolucaoCreditoItem.setDebitos(devolucaoCreditoDebitos);

            return devolucaoCreditoItem;
        }).collect(Collectors.toList());

        // Correction runs only after every item and debit exists, because it walks each item's
        // debit list and matches the results by tax-debit id.
        realizarCorrecao(devolucaoCreditoRestituicaoDTO, devolucaoCredito, devolucaoCreditoItems);

        return devolucaoCreditoItems;
    }

    /**
     * The correction already on the refund is always cleared first. An update that turns
     * correction off therefore ends with none, and one that keeps it recalculates from scratch.
     * Only when the DTO asks for correction are the date, form and flag stored and the values
     * recomputed.
     */
    private void realizarCorrecao(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO, DevolucaoCredito devolucaoCredito, List<DevolucaoCreditoItem> devolucaoCreditoItems) {
        limparCorrecaoExistente(devolucaoCredito, devolucaoCreditoItems);

        if (devolucaoCreditoRestituicaoDTO.efetuarCorrecao()) {
            var formaCorrecao = formaCorrecaoService.findOne(devolucaoCreditoRestituicaoDTO.getFormaCorrecao());
            // The id of the default payment form is handed to every acrescimo calculation below.
            var formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty()).getId();

            devolucaoCredito.setDataCorrecao(devolucaoCreditoRestituicaoDTO.getDataCorrecao());
            devolucaoCredito.setFormaCorrecao(formaCorrecao);
            devolucaoCredito.setEfetuarCorrecao(devolucaoCreditoRestituicaoDTO.getEfetuarCorrecao());

            calcularCorrecao(devolucaoCredito, devolucaoCreditoItems, formaPagamento, formaCorrecao);
        }
    }

    /**
     * Acts only when the refund currently has correction. Each item's correction is taken out of
     * its corrected value and then set to zero, with nulls counted as zero. For example, correção
     * 5.00 and corrigido 105.00 become 0 and 100.00. Each debit's correction is zeroed too.
     */
    private void limparCorrecaoExistente(DevolucaoCredito devolucaoCredito, List<DevolucaoCreditoItem> devolucaoCreditoItems) {
        if (devolucaoCredito.efetuarCorrecao()) {
            devolucaoCredito.setDataCorrecao(null);
            devolucaoCredito.setFormaCorrecao(null);
            devolucaoCredito.setEfetuarCorrecao(Boolean.FALSE);

            devolucaoCreditoItems.forEach(item -> {
                var valorCorrecao = Optional.ofNullable(item.getValorCorrecao()).orElse(BigDecimal.ZERO);
                var valorCorrigido = Optional.ofNullable(item.getValorCorrigido()).orElse(BigDecimal.ZERO);

                item.setValorCorrecao(BigDecimal.ZERO);
                item.setValorCorrigido(valorCorrigido.subtract(valorCorrecao));
                item.getDebitos().forEach(debito -> debito.setValorCorrecao(BigDecimal.ZERO));
            });
        }
    }

    /**
     * The supporting lists for the acrescimo calculation are created once and shared by every
     * item. Each item's debits become AcrescimoDTOs, each one is calculated, and each result is
     * added back onto the same item.
     */
    private void calcularCorrecao(DevolucaoCredito devolucaoCredito, List<DevolucaoCreditoItem> devolucaoCreditoItems, Long formaPagamento, FormaCorrecao formaCorrecao) {
        var listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();

        devolucaoCreditoItems.forEach(item -> {
            var acrescimos = getAcrescimos(devolucaoCredito.getDataCorrecao(), item.getDebitos(), formaPagamento, formaCorrecao);
            var calculados = acrescimos.stream().map(acrescimo -> calculoAcrescimoService.calculaAcrescimos(acrescimo,
                    Optional.ofNullable(listasNecessarias))).toList();
            calculados.forEach(acrescimo -> addCorrecao(item, acrescimo));
        });
    }

    /**
     * Produces one AcrescimoDTO per debit, in the order of the debit list.
     */
    private static List<AcrescimoDTO> getAcrescimos(LocalDate dataCorrecao, List<DevolucaoCreditoDebito> devolucaoCreditoDebitos, Long formaPagamento, FormaCorrecao formaCorrecao) {
        return devolucaoCreditoDebitos.stream()
                .map(debito -> createAcrescimoDTO(dataCorrecao, formaPagamento, formaCorrecao, debito))
                .collect(Collectors.toList());
    }

    @NotNull
    private static AcrescimoDTO createAcrescimoDTO(LocalDate dataCorrecao, Long formaPagamento, FormaCorrecao formaCorrecao, DevolucaoCreditoDebito debito) {
        var dataPagamento = debito.getPagamentoBoleto().getPagamento().getDataPagamento();

        var acrescimo = AcrescimoDTO.of(debito.getDebitoParcelaTributo(), formaPagamento);

        acrescimo.setIdDebitoParcelaTributo(debito.getDebitoParcelaTributo().getId());
        acrescimo.setEntidade(debito.getDebitoParcelaTributo().getEntidade());
        acrescimo.setDataReferencia(dataCorrecao);
        acrescimo.setFormaCorrecao(formaCorrecao.getId());
        acrescimo.setCalculaValorDesconto(Boolean.FALSE);
        // The value corrected is the amount being refunded, not the original debit value.
        acrescimo.setValor(debito.getValorDevolvido());
        acrescimo.setIgnorarIndiceCorrecaoNaoLocalizado(Boolean.TRUE);
        acrescimo.setDataLancamento(dataPagamento);
        acrescimo.setDataVencimento(dataPagamento);
        acrescimo.setDataPrimeiraParcela(dataPagamento);
        acrescimo.setDataCorrecaoIgpm(null);
        acrescimo.setDataCorrecaoParcela(null);
        return acrescimo;
    }

    /**
     * Writes the result onto the first debit of the item whose tax-debit id matches, then adds it
     * to the item's totals. For example, correção 0 and corrigido 100.00 with a result of 3.20
     * become 3.20 and 103.20. Both item totals are added to directly, so they have to be set
     * before this runs.
     */
    private static void addCorrecao(DevolucaoCreditoItem devolucaoCreditoItem, AcrescimoDTO acrescimo) {
        devolucaoCreditoItem.getDebitos().stream()
                .filter(item -> Objects.equals(item.getDebitoParcelaTributo().getId(), acrescimo.getIdDebitoParcelaTributo()))
                .findFirst()
                .ifPresent(item -> item.setValorCorrecao(acrescimo.getValorCorrecao()));
        devolucaoCreditoItem.setValorCorrecao(devolucaoCreditoItem.getValorCorrecao().add(acrescimo.getValorCorrecao()));
        devolucaoCreditoItem.setValorCorrigido(devolucaoCreditoItem.getValorCorrigido().add(acrescimo.getValorCorrecao()));
    }

    /**
     * A null id means the item has no credit. An id that is not found is a validation error
     * quoting that id.
     */
    private PagamentoCredito getCreditoIfExists(Long idCredito) {
        if (Objects.isNull(idCredito)) {
            return null;
        }

        return pagamentoCreditoService.findById(idCredito)
                .orElseThrow(() -> new EloValidationException(
                "Não encontrado Crédito com ID " + idCredito
                ));
    }

    /**
     * Payment and exercise must be given together. Both null means no payment, and only one of
     * them is a validation error naming the missing part. The key is built with the item's
     * entidade, then the exercise, then the payment.
     */
    private Pagamento getPagamentoIfExists(Long entidade, Long pagamento, Long exercicioPagamento) {
        if (Objects.isNull(pagamento) && Objects.isNull(exercicioPagamento)) {
            return null;
        }

        if (Objects.isNull(pagamento)) {
            throw new EloValidationException("Pagamento não informado!");
        }

        if (Objects.isNull(exercicioPagamento)) {
            throw new EloValidationException("Exercício não informado para pagamento: " + pagamento);
        }

        PagamentoId idPagamento = PagamentoId.of(entidade, exercicioPagamento, pagamento);

        return pagamentoService.findById(idPagamento).orElseThrow(() -> new EloValidationException(
                "Não encontrado Pagamento: " + idPagamento.getPagamento()
                + " do Exercício: " + idPagamento.getExercicioPagamento()));
    }

    /**
     * Lists the person's Único bank accounts with the principal ones first. Reversing the boolean
     * comparator puts true before false, and because the stream is ordered the sort is stable,
     * which keeps the client's order within each group.
     */
    public List<PessoaBancoDTO> getContasUnico(Long idPessoa) {
        Pessoa pessoa = pessoaService.findById(idPessoa)
                .orElseThrow(() -> new EloValidationException("Pessoa não encontrado."));

        return buscarContasUnico(pessoa).stream()
                .sorted(Comparator.comparing(DevolucaoCreditoService::isContaPrincipal).reversed())
                .collect(Collectors.toList());
    }

    /**
     * An account counts as principal only when it has account data and its flag is exactly TRUE; a
     * null flag counts as not principal.
     */
    private static boolean isContaPrincipal(PessoaBancoDTO pessoaBanco) {
        return Objects.nonNull(pessoaBanco.getConta())
                && Boolean.TRUE.equals(pessoaBanco.getConta().getPrincipal());
    }

    /**
     * The person must carry a Único id; that id is what the bank/agency client is asked about.
     */
    private List<PessoaBancoDTO> buscarContasUnico(Pessoa pessoa) {
        Long idUnico = pessoa.getIdUnico();
        if (Objects.isNull(idUnico)) {
            throw new EloValidationException("Pessoa selecionada não está cadastrada no único.");
        }
        return getBancoAgenciaClientUnico().buscarContasPessoa(idUnico);
    }

    /**
     * The bank and agency searches delegate straight to the Único client, and fail with the same
     * validation error when the integration is absent.
     */
    public List<BancoDTO> buscarBancosUnico(String termo) {
        return getBancoAgenciaClientUnico().buscarBancos(termo);
    }

    public List<AgenciaDTO> buscarAgenciasUnico(Long bancoIdUnico, String termo) {
        return getBancoAgenciaClientUnico().buscarAgencias(bancoIdUnico, termo);
    }

    /**
     * Creates an account in Único for the person. It passes both the person's Único id and the
     * Único id of the current main entidade, and each one must exist.
     */
    public PessoaBancoDTO criarContaUnico(Long idPessoa, ContaUnicoRequestDTO dto) {
        Pessoa pessoa = pessoaService.findById(idPessoa)
                .orElseThrow(() -> new EloValidationException("Pessoa não encontrado."));
        Long idUnicoPessoa = pessoa.getIdUnico();
        if (Objects.isNull(idUnicoPessoa)) {
            throw new EloValidationException("Pessoa selecionada não está cadastrada no único.");
        }

        return getBancoAgenciaClientUnico().criarContaBancaria(idUnicoPessoa, dto,
                resolverIdUnicoEntidade());
    }

    /**
     * This is the single point where a missing Único integration becomes a validation error for
     * the bank/agency operations.
     */
    private BancoAgenciaClientUnico getBancoAgenciaClientUnico() {
        return bancoAgenciaClientUnico
                .orElseThrow(() -> new EloValidationException("Integração com o Único não está habilitada."));
    }

    /**
     * Reads the main entidade from the request context and returns its Único id. It fails when the
     * entidade row is absent or when the entidade has no Único link.
     */
    private Long resolverIdUnicoEntidade() {
        Long entidadeId = contextService.getEntidadePrincipal();
        Entidade entidade = entidadeRepository.findById(entidadeId)
                .orElseThrow(() -> new EloValidationException("Entidade não encontrada."));
        if (Objects.isNull(entidade.getIdUnico())) {
            throw new EloValidationException("Entidade não está vinculada ao Único.");
        }
        return entidade.getIdUnico();
    }

    /**
     * Accepts an account id only if it appears among the person's current Único accounts, which
     * ties the chosen account to the refund's contributor.
     */
    private PessoaBancoDTO resolverContaUnico(Pessoa pessoa, Long idContaUnico) {
        return buscarContasUnico(pessoa).stream()
                .filter(c -> Objects.equals(c.getId(), idContaUnico))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                "A conta bancária selecionada não pertence ao contribuinte informado."));
    }

    /**
     * Builds the refund entity for both create (null id) and update (id given) but does not save
     * it. On update the stored row must still be AGUARDANDO, and the alteration date and user are
     * set. On create the inclusion date comes from the DTO and the user from the security context.
     * Either way the items are rebuilt from the DTO and replace the current list.
     */
    public DevolucaoCredito createDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO,
            Long id) {
        DevolucaoCredito devolucaoCredito = new DevolucaoCredito();

        if (Objects.nonNull(id)) {
            devolucaoCredito = devolucaoCreditoRepository.findById(id).orElseThrow(() -> new EloValidationException(
                    String.format("Não foi possível encontrar devolução crédito com id '%d'.", id)));
            if (!SituacaoDevolucaoCredito.AGUARDANDO.equals(devolucaoCredito.getSituacao())) {
                throw new EloValidationException("Somente devoluções com a situação aguardando podem ser alteradas");
            }
            devolucaoCredito.setDataAlteracao(LocalDate.now());
            devolucaoCredito.setUsuarioAlteracao(SecurityUtils.getUserAise());
        } else {
            devolucaoCredito.setDataInclusao(devolucaoCreditoRestituicaoDTO.getDataInclusao());
            devolucaoCredito.setUsuario(SecurityUtils.getUserAise());
        }

        // The DTO carries the situation as a description string, so it is compared against
        // getDescricao rather than against the enum value.
        if (!SituacaoDevolucaoCredito.AGUARDANDO.getDescricao().equals(devolucaoCreditoRestituicaoDTO.getSituacao())) {
            throw new EloValidationException("Somente devoluções com a situação aguardando podem ser confirmadas");
        }

        var motivoDeducao = motivoDeducaoService.findOne(devolucaoCreditoRestituicaoDTO.getMotivoDesconto().getId());

        ContaBancaria contaBancaria = null;
        // The stored account code is cleared first, so an update without an account does not keep
        // the previous code.
        devolucaoCredito.setCodigoContaBancaria(null);
        if (Objects.nonNull(devolucaoCreditoRestituicaoDTO.getContaBancaria())) {
            contaBancaria = contaBancariaService
                    .findById(devolucaoCreditoRestituicaoDTO.getContaBancaria().getId())
                    .orElseThrow(() -> new EloValidationException("Conta Bancaria não encontrado."));
            devolucaoCredito.setCodigoContaBancaria(contaBancaria.getContaBancaria());
        }

        Pessoa pessoa = pessoaService.findById(devolucaoCreditoRestituicaoDTO.getPessoa().getId())
                .orElseThrow(() -> new EloValidationException("Pessoa não encontrado."));

        // The entity itself is passed in so that the new item keys point to it. The correction
        // step inside also reads and writes the refund's correction fields.
        List<DevolucaoCreditoItem> itens = saveItens(devolucaoCreditoRestituicaoDTO, devolucaoCredito);
        var valorDevolucao = devolucaoCreditoRestituicaoDTO.getValorDevolucao(devolucaoCreditoRestituicaoDTO);

        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.AGUARDANDO);
        devolucaoCredito.setData(devolucaoCreditoRestituicaoDTO.getData());
        devolucaoCredito.setContaBancaria(contaBancaria);
        devolucaoCredito.setMotivoDesconto(motivoDeducao);
        devolucaoCredito.setObservacao(devolucaoCreditoRestituicaoDTO.getObservacao());
        devolucaoCredito.setObsNotificacao(devolucaoCreditoRestituicaoDTO.getObsNotificacao());
        devolucaoCredito.setObsParecer(devolucaoCreditoRestituicaoDTO.getObsParecer());
        // Runs after the person lookup, because a Único account is only accepted when it belongs
        // to this person.
        aplicarContaCredito(devolucaoCredito, devolucaoCreditoRestituicaoDTO, pessoa);
        devolucaoCredito.setPessoaCredito(pessoa);
        // The existing collection is cleared and refilled in place, so the entity keeps the same
        // list instance.
        devolucaoCredito.getItens().clear();
        devolucaoCredito.getItens().addAll(itens);
        devolucaoCredito.setValorDevolucao(valorDevolucao);
        devolucaoCredito.setEntidade(devolucaoCreditoRestituicaoDTO.getEntidade());
        devolucaoCredito.setExercicio(devolucaoCreditoRestituicaoDTO.getExercicio());
        devolucaoCredito.setTipo(devolucaoCreditoRestituicaoDTO.getTipo());
        devolucaoCredito.setProcessoSei(devolucaoCreditoRestituicaoDTO.getProcessoSei());

        return devolucaoCredito;
    }

    /**
     * With a Único account id, the bank, agency and account number come from that Único account,
     * the operation is cleared, and the bank has to exist locally. Without one, the Único id is
     * cleared and all four credit fields are copied from the DTO.
     */
    private void aplicarContaCredito(DevolucaoCredito devolucaoCredito, DevolucaoCreditoRestituicaoResumoDTO dto, Pessoa pessoa) {
        if (Objects.nonNull(dto.getIdContaUnico())) {
            PessoaBancoDTO conta = resolverContaUnico(pessoa, dto.getIdContaUnico());
            devolucaoCredito.setIdContaUnico(conta.getId());

            devolucaoCredito.setBancoCredito(resolverBanco(codigoBanco(conta)));
            devolucaoCredito.setAgenciaCredito(codigoAgencia(conta));
            devolucaoCredito.setContaCredito(numeroConta(conta));
            devolucaoCredito.setContaOperacao(null);
        } else {
            devolucaoCredito.setIdContaUnico(null);
            devolucaoCredito.setBancoCredito(dto.getBancoCredito());
            devolucaoCredito.setAgenciaCredito(dto.getAgenciaCredito());
            devolucaoCredito.setContaCredito(dto.getContaCredito());
            devolucaoCredito.setContaOperacao(dto.getContaOperacao());
        }
    }

    /**
     * These helpers read PessoaBancoDTO without failing on gaps: any missing level along account,
     * agency and bank yields null instead of throwing.
     */
    private static String numeroConta(PessoaBancoDTO pessoaBanco) {
        PessoaContaDTO conta = pessoaBanco.getConta();
        return Objects.nonNull(conta) ? conta.getConta() : null;
    }

    private static String codigoAgencia(PessoaBancoDTO pessoaBanco) {
        AgenciaDTO agencia = agencia(pessoaBanco);
        return Objects.nonNull(agencia) ? agencia.getCodigo() : null;
    }

    private static Long codigoBanco(PessoaBancoDTO pessoaBanco) {
        AgenciaDTO agencia = agencia(pessoaBanco);
        BancoDTO banco = Objects.nonNull(agencia) ? agencia.getBanco() : null;
        return Objects.nonNull(banco) ? banco.getCodigo() : null;
    }

    private static AgenciaDTO agencia(PessoaBancoDTO pessoaBanco) {
        return Objects.nonNull(pessoaBanco.getConta()) ? pessoaBanco.getConta().getAgencia() : null;
    }

    /**
     * A null code means no bank. A code missing from the local bank table is an error that quotes
     * the code.
     */
    private Banco resolverBanco(Long codigoBanco) {
        if (Objects.isNull(codigoBanco)) {
            return null;
        }
        return bancoService.findById(codigoBanco)
                .orElseThrow(() -> new EloValidationException(String.format(
                "Banco de código %d da conta do Único não está cadastrado no tributos.", codigoBanco)));
    }

    /**
     * Uses the create path of createDevolucaoCredito and saves the built entity.
     */
    public DevolucaoCredito saveDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO) {
        return devolucaoCreditoRepository.save(createDevolucaoCredito(devolucaoCreditoRestituicaoDTO, null));
    }

    /**
     * Uses the update path, so the refund must exist and still be AGUARDANDO before the rebuilt
     * entity is saved.
     */
    public DevolucaoCredito updateDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO,
            Long id) {
        return devolucaoCreditoRepository.save(createDevolucaoCredito(devolucaoCreditoRestituicaoDTO, id));
    }

    /**
     * Records the accounting integration status and its error message, storing the message as
     * given, null included. An unknown id is logged and then rejected with a validation error.
     */
    @Transactional
    public void updateStatus(Long id, String mensagemErro, StatusIntegracaoDevolucaoCredito status) {
        devolucaoCreditoRepository.findById(id).ifPresentOrElse(
                devolucaoCredito -> {
                    devolucaoCredito.setStatusIntegracao(status);
                    devolucaoCredito.setMensagemErroIntegracao(mensagemErro);
                    devolucaoCreditoRepository.save(devolucaoCredito);
                    log.info("Status de integração da restituição {} atualizado para {}.", id,
                            status.getDescricao());
                },
                () -> {
                    log.error("Restituição {} não encontrada para atualizar status de integração.", id);
                    throw new EloValidationException("Restituição não encontrada para atualizar status de integração");
                }
        );
    }

    /**
     * Sends a refund to accounting through the outbox. It is refused unless the
     * INTEGR_CONTABIL_RESTITUICAO parameter is true, and refused again for an unknown id. The
     * status becomes AGUARDANDO and the previous error is cleared before the payload is published,
     * and then the refund is saved.
     */
    @Transactional
    public void publicarDevolucao(Long id) {
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.INTEGR_CONTABIL_RESTITUICAO)) {
            throw new EloValidationException("Integração da restituição não está ativa");
        }
        Optional<DevolucaoCredito> devolucaoCredito = devolucaoCreditoRepository.findById(id);
        devolucaoCredito.ifPresentOrElse(
                devolucao -> {
                    // Publishing is refused whenever foiEnviadoParaContabilidade reports the
                    // current status as already sent.
                    if (StatusIntegracaoDevolucaoCredito.foiEnviadoParaContabilidade(devolucao.getStatusIntegracao())) {
                        throw new EloValidationException("Restituição já enviada para contabilidade");
                    }
                    devolucao.setStatusIntegracao(StatusIntegracaoDevolucaoCredito.AGUARDANDO);
                    devolucao.setMensagemErroIntegracao(null);
                    publisher.publish(OutboxActions.CREATED, DevolucaoCredito.toPayload(devolucao));
                    devolucaoCreditoRepository.save(devolucao);
                },
                () -> {
                    throw new EloValidationException("Restituição não encontrada");
                }
        );
    }

    /**
     * Manual confirmation path. It is refused once the refund has been sent to accounting, because
     * from then on confirmation comes through confirmarRetornoDevolucao.
     */
    public DevolucaoCredito confirmDevolucao(Long id) {
        DevolucaoCredito devolucaoCredito = devolucaoCreditoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Devolução crédito não encontrado."));
        if (StatusIntegracaoDevolucaoCredito.foiEnviadoParaContabilidade(devolucaoCredito.getStatusIntegracao())) {
            throw new EloValidationException("Restituição já enviada para a contabilidade; a confirmação deve partir do retorno da contabilidade.");
        }
        return aplicarDevolucao(devolucaoCredito);
    }

    /**
     * Confirmation logic shared by the manual path and the accounting return. It checks that a
     * date exists, that the movement day is open, that the refund is AGUARDANDO and that it has a
     * bank account. It then validates every debit's balance, applies credit movements and
     * payment-debit updates, marks the refund DEVOLVIDO, saves it, and adds an observation to each
     * distinct installment.
     */
    private DevolucaoCredito aplicarDevolucao(DevolucaoCredito devolucaoCredito) {
        boolean isTipoEmpenho = TipoDevolucaoCredito.POR_EMPENHO.equals(devolucaoCredito.getTipo());
        if (Objects.isNull(devolucaoCredito.getData())) {
            throw new EloValidationException("É preciso adicionar uma data para a restituição!");
        }

        // POR_EMPENHO refunds skip the closed-day check. For the others, any movement situation
        // other than open rejects the confirmation.
        if (!isTipoEmpenho && validateDataDevolucao(devolucaoCredito.getData())) {
            throw new EloValidationException("A movimentação já foi fechada para o dia informado!");
        }

        if (!devolucaoCredito.getSituacao().equals(SituacaoDevolucaoCredito.AGUARDANDO)) {
            throw new EloValidationException("Somente devoluções com a situação aguardando podem ser confirmadas");
        }

        if (Objects.isNull(devolucaoCredito.getContaBancaria())) {
            throw new EloValidationException("É preciso informar uma conta bancária para confirmar a restituição!");
        }

        // Every debit's balance is checked before anything is updated, so a refund above one of
        // them leaves the others as they were (the accounting return then records only its error).
        devolucaoCredito.getItens().stream().flatMap(item -> item.getDebitos().stream())
                .forEach(debito -> debito.getPagamentoBoleto().getPagamentosDebito().stream()
                        .filter(p -> p.getId().getDebitoParcelaTributo().equals(debito.getDebitoParcelaTributo()))
                        .forEach(p -> {
                            // Each stored line is turned back into a DTO carrying the stored
                            // refund amount, so the same validateSaldoItem check used in saveItens
                            // runs against the payment row as it is now.
                            var pagamentoDebito = PagamentoDebitoPorTributoDTO.of(p, Boolean.TRUE);
                            pagamentoDebito.setValorADevolver(debito.getValorDevolvido());
                            validateSaldoItem(pagamentoDebito);
                        }));

        // Items linked to a credit get a credit movement and leave installment situations
        // untouched. Other items may change their installment's situation once the payment-debit
        // rows are updated.
        devolucaoCredito.getItens().forEach(item -> {
            if (Objects.nonNull(item.getPagamentoCredito())) {
                updatePagamentoCredito(item);
            }
            item.getDebitos().forEach(debito -> {
                // The payment-debit rows are saved before the installment check, so the count of
                // tax debits with balance runs after the new refunded values are written.
                updateValorDevolvidoPagamentoDebito(debito);
                if (Objects.isNull(item.getPagamentoCredito())) {
                    updateSituacaoParcela(debito);
                }
            });
        });

        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.DEVOLVIDO);
        devolucaoCreditoRepository.save(devolucaoCredito);
        // The observation is written after the save and cites the refund's number, its exercise
        // and its own observation text.
        adicionarObservacaoDebitos(devolucaoCredito, criarObservacaoDebito(devolucaoCredito));

        return devolucaoCredito;
    }

    /**
     * Handles accounting's returned message. A refund that is already DEVOLVIDO, in either its
     * situation or its integration status, is logged and left alone, so a repeated delivery
     * changes nothing. Otherwise the payment date and creditor account sent by accounting are
     * applied, the status is set to DEVOLVIDO, and aplicarDevolucao runs.
     */
    @Transactional
    public void confirmarRetornoDevolucao(Long id, LocalDate dataPagamento, Long bancoCredor,
            String agenciaCredor, String contaCredor, String operacaoCredor) {
        DevolucaoCredito devolucaoCredito = devolucaoCreditoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Restituição não encontrada para processar o retorno da contabilidade"));

        if (SituacaoDevolucaoCredito.DEVOLVIDO.equals(devolucaoCredito.getSituacao())
                || StatusIntegracaoDevolucaoCredito.DEVOLVIDO.equals(devolucaoCredito.getStatusIntegracao())) {
            log.info("Retorno da restituição {} já processado (Devolvido). Reentrega ignorada.", id);
            return;
        }

        try {
            if (Objects.nonNull(dataPagamento)) {
                // A null payment date keeps the refund's current date.
                devolucaoCredito.setData(dataPagamento);
            }
            aplicarContaCredor(devolucaoCredito, bancoCredor, agenciaCredor, contaCredor, operacaoCredor);

            // The status is set before aplicarDevolucao because that method saves the refund when
            // it succeeds. If it fails, the catch block overwrites the status with ERRO_RETORNO
            // and saves the entity as it stands, so the date and creditor fields set above are
            // kept.
            devolucaoCredito.setStatusIntegracao(StatusIntegracaoDevolucaoCredito.DEVOLVIDO);
            devolucaoCredito.setMensagemErroIntegracao(null);
            aplicarDevolucao(devolucaoCredito);
            log.info("Retorno da contabilidade processado para a restituição {}. Situação: DEVOLVIDO.", id);
        } catch (EloValidationException e) {
            log.warn("Falha ao processar retorno DEVOLVIDA da restituição {}: {}", id, e.getMessage());
            devolucaoCredito.setStatusIntegracao(StatusIntegracaoDevolucaoCredito.ERRO_RETORNO);
            // abbreviate keeps the stored message within 200 characters; a 250-character message
            // becomes its first 197 characters followed by "...".
            devolucaoCredito.setMensagemErroIntegracao(StringUtils.abbreviate(e.getMessage(), 200));
            devolucaoCreditoRepository.save(devolucaoCredito);
        }
    }

    /**
     * Each creditor field is replaced only when accounting sent a value, and null keeps the stored
     * one. A bank code sent by accounting must exist locally, or a validation error is thrown.
     */
    private void aplicarContaCredor(DevolucaoCredito devolucaoCredito, Long bancoCredor,
            String agenciaCredor, String contaCredor, String operacaoCredor) {
        if (Objects.nonNull(bancoCredor)) {
            devolucaoCredito.setBancoCredito(bancoService.findById(bancoCredor)
                    .orElseThrow(() -> new EloValidationException(
                            "Banco do credor informado pela contabilidade não encontrado: " + bancoCredor)));
        }
        if (Objects.nonNull(agenciaCredor)) {
            devolucaoCredito.setAgenciaCredito(agenciaCredor);
        }
        if (Objects.nonNull(contaCredor)) {
            devolucaoCredito.setContaCredito(contaCredor);
        }
        if (Objects.nonNull(operacaoCredor)) {
            devolucaoCredito.setContaOperacao(operacaoCredor);
        }
    }

    /**
     * Handles a cancellation sent by accounting. Refunds already cancelled by accounting,
     * inutilized or cancelled are logged and ignored, and any other situation besides AGUARDANDO
     * is rejected.
     */
    @Transactional
    public void cancelarPorContabilidade(Long id) {
        DevolucaoCredito devolucaoCredito = devolucaoCreditoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Restituição não encontrada para cancelamento da contabilidade"));

        if (StatusIntegracaoDevolucaoCredito.CANCELADA_CONTABILIDADE.equals(devolucaoCredito.getStatusIntegracao())
                || SituacaoDevolucaoCredito.INUTILIZADO.equals(devolucaoCredito.getSituacao())
                || SituacaoDevolucaoCredito.CANCELADO.equals(devolucaoCredito.getSituacao())) {
            log.info("Restituição {} já cancelada/inutilizada. Cancelamento da contabilidade ignorado.", id);
            return;
        }

        if (!SituacaoDevolucaoCredito.AGUARDANDO.equals(devolucaoCredito.getSituacao())) {
            throw new EloValidationException(
                    "Restituição não está em Aguardando; não pode ser cancelada pela contabilidade");
        }

        // A situação permanece Aguardando; o cancelamento fica registrado no status de integração.
        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.AGUARDANDO);
        // Setting CANCELADA_CONTABILIDADE also makes a later redelivery of the same cancellation
        // return early through the check above.
        devolucaoCredito.setStatusIntegracao(StatusIntegracaoDevolucaoCredito.CANCELADA_CONTABILIDADE);
        devolucaoCredito.setDataAlteracao(LocalDate.now());
        devolucaoCredito.setMensagemErroIntegracao(
                "Cancelada pela contabilidade. Ajuste a restituição e reenvie, se necessário.");
        devolucaoCreditoRepository.save(devolucaoCredito);
        log.info("Restituição {} cancelada por iniciativa da contabilidade; retornou para Aguardando.", id);
    }

    /**
     * Reverses a confirmed refund. After validation it undoes credit movements and payment-debit
     * amounts and restores installment situations where needed. It then marks the refund
     * CANCELADO, saves it, and adds a reversal observation to each distinct installment.
     */
    public DevolucaoCredito estornarDevolucao(Long id) {
        var devolucaoCredito = devolucaoCreditoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Devolução crédito não encontrada."));

        validateEstornoDevolucao(devolucaoCredito);

        devolucaoCredito.getItens().forEach(item -> {
            if (Objects.nonNull(item.getPagamentoCredito())) {
                estornarPagamentoCredito(item);
            }
            item.getDebitos().forEach(debito -> {
                estornarValorDevolvidoPagamentoDebito(debito);
                if (Objects.isNull(item.getPagamentoCredito())) {
                    estornarSituacaoParcela(debito);
                }
            });
        });

        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.CANCELADO);
        // The cancellation date takes the refund's own date, while today's date goes to
        // dataAlteracao.
        devolucaoCredito.setDataCancelamento(devolucaoCredito.getData());
        devolucaoCredito.setDataAlteracao(LocalDate.now());
        devolucaoCredito.setUsuarioAlteracao(SecurityUtils.getUserAise());
        devolucaoCreditoRepository.save(devolucaoCredito);

        adicionarObservacaoDebitos(devolucaoCredito, criarObservacaoDebitoEstorno(devolucaoCredito));

        return devolucaoCredito;
    }

    /**
     * A reversal requires DEVOLVIDO, no accounting integration, and an open movement day for the
     * refund date. The date has to be non-null, since validateDataDevolucao calls toString on it.
     */
    private void validateEstornoDevolucao(DevolucaoCredito devolucaoCredito) {
        if (!SituacaoDevolucaoCredito.DEVOLVIDO.equals(devolucaoCredito.getSituacao())) {
            throw new EloValidationException("Somente devoluções com a situação DEVOLVIDO podem ser estornadas.");
        }
        if (StatusIntegracaoDevolucaoCredito.foiEnviadoParaContabilidade(devolucaoCredito.getStatusIntegracao())) {
            throw new EloValidationException("Restituição integrada com a contabilidade não pode ser estornada.");
        }
        if (validateDataDevolucao(devolucaoCredito.getData())) {
            throw new EloValidationException("A movimentação já foi fechada para o dia informado. Não é possível realizar o estorno.");
        }
    }

    /**
     * Undoes the credit movement for this item through the credit entity, using the current user,
     * and saves the credit.
     */
    private void estornarPagamentoCredito(DevolucaoCreditoItem item) {
        var credito = item.getPagamentoCredito();
        credito.estornarMovimentacaoRestituicao(item, SecurityUtils.getUserAise());
        pagamentoCreditoService.save(credito);
    }

    /**
     * Mirrors updateValorDevolvidoPagamentoDebito: only the boleto's payment rows for this debit's
     * tax debit are changed and saved.
     */
    private void estornarValorDevolvidoPagamentoDebito(DevolucaoCreditoDebito debito) {
        var pagamentosAtualizados = debito.getPagamentoBoleto().getPagamentosDebito().stream()
                .filter(pagamentoDebito -> pagamentoDebito.getId().getDebitoParcelaTributo()
                .equals(debito.getDebitoParcelaTributo()))
                .map(pagamentoDebito -> reverterPagamentoDebito(pagamentoDebito, debito))
                .toList();

        pagamentoDebitoRepository.saveAll(pagamentosAtualizados);
    }

    /**
     * Subtracts the refunded amount with a floor of zero, then recomputes the situation. For
     * example, with 50.00 refunded out of 80.00 paid, reversing 30.00 leaves 20.00 and
     * DEVOLVIDOPARCIAL, while reversing 60.00 floors to 0 and NORMAL.
     */
    private PagamentoDebito reverterPagamentoDebito(PagamentoDebito pagamento, DevolucaoCreditoDebito debito) {
        var valorDevolvido = pagamento.getValorDevolvido()
                .subtract(debito.getValorDevolvido())
                .max(BigDecimal.ZERO);
        pagamento.setValorDevolvido(valorDevolvido);
        pagamento.setSituacao(getSituacaoAposMudancaValorDevolvido(valorDevolvido, pagamento.getValorPago()));
        return pagamento;
    }

    /**
     * Zero gives NORMAL, less than the paid value gives DEVOLVIDOPARCIAL, and equal or more gives
     * DEVOLVIDO. compareTo is used so that 0.00 counts as zero whatever its scale.
     */
    private SituacaoPagamentoDebitoEnum getSituacaoAposMudancaValorDevolvido(BigDecimal valorDevolvido, BigDecimal valorPago) {
        if (BigDecimal.ZERO.compareTo(valorDevolvido) == 0) {
            return SituacaoPagamentoDebitoEnum.NORMAL;
        }
        if (valorDevolvido.compareTo(valorPago) < 0) {
            return SituacaoPagamentoDebitoEnum.DEVOLVIDOPARCIAL;
        }
        return SituacaoPagamentoDebitoEnum.DEVOLVIDO;
    }

    /**
     * The installment is restored when confirmation had changed its situation (flag TRUE), or when
     * none of the installment's tax debits has balance left.
     */
    private boolean deveEstornarSituacaoParcela(Boolean alteraSituacaoParcela, DebitoParcela debitoParcela) {
        if (Boolean.TRUE.equals(alteraSituacaoParcela)) {
            return true;
        }
        return todosDebitosParcelaDevolvidos(debitoParcela);
    }

    /**
     * Applies the PAGAMENTO event, and situacaoParcelaService maps it from the installment's
     * current situation. The debit's flag is set to TRUE as well.
     */
    private void estornarSituacaoParcela(DevolucaoCreditoDebito debito) {
        var debitoParcela = debito.getDebitoParcelaTributo().getDebitoParcela();
        if (!deveEstornarSituacaoParcela(debito.getAlteraSituacaoParcela(), debitoParcela)) {

            return;
        }

        debito.setAlteraSituacaoParcela(Boolean.TRUE);
        atualizarSituacaoDebitoParcela(debitoParcela, TipoEventoSituacaoParcelaEnum.PAGAMENTO);
    }

    /**
     * Marks a single refund INUTILIZADO. It needs a non-blank reason, an AGUARDANDO situation and
     * no accounting send. The user is recorded as getUserAise and getUserName joined by " - ", and
     * the refund is saved.
     */
    @Transactional
    public DevolucaoCredito inutilizarDevolucao(Long id, DevolucaoCreditoInutilizacaoDTO inutilizacaoDTO) {
        if (Objects.isNull(inutilizacaoDTO.motivoInutilizacao()) || inutilizacaoDTO.motivoInutilizacao().isBlank()) {
            throw new EloValidationException("Informe o motivo da inutilização.");
        }

        DevolucaoCredito devolucaoCredito = devolucaoCreditoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Devolução crédito não encontrado."));

        if (!SituacaoDevolucaoCredito.AGUARDANDO.equals(devolucaoCredito.getSituacao())) {
            throw new EloValidationException("Somente devoluções com a situação aguardando podem ser inutilizadas");
        }
        if (StatusIntegracaoDevolucaoCredito.foiEnviadoParaContabilidade(devolucaoCredito.getStatusIntegracao())) {
            throw new EloValidationException("Restituição já enviada para a contabilidade; não pode ser inutilizada.");
        }

        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.INUTILIZADO);
        devolucaoCredito.setDataAlteracao(LocalDate.now());
        devolucaoCredito.setUsuarioAlteracao(SecurityUtils.getUserAise());
        devolucaoCredito.setMotivoInutilizacao(inutilizacaoDTO.motivoInutilizacao());
        devolucaoCredito.setUsuarioInutilizacao(String.format("%s - %s", SecurityUtils.getUserAise(), SecurityUtils.getUserName()));

        return devolucaoCreditoRepository.save(devolucaoCredito);
    }

    public void inutilizarDevolucoesEmLote(DevolucaoCreditoInutilizacaoLoteDTO inutilizacaoDTO) {
        var ids = Boolean.TRUE.equals(inutilizacaoDTO.todosSelecionados())
                ? buscarIdsPorFiltro(inutilizacaoDTO.filtro())
                : inutilizacaoDTO.selecionados();
        inutilizarDevolucoesPorIds(ids, inutilizacaoDTO.motivoInutilizacao());
    }

    /**
     * The ids are copied into a list so subList can slice them, and each slice of at most 500 ids
     * goes to the chunk service. For example, 1,201 ids give slices [0,500), [500,1000) and
     * [1000,1201), logged as chunks 1/3, 2/3 and 3/3. An empty collection makes no calls.
     */
    private void inutilizarDevolucoesPorIds(Collection<Long> ids, String motivoInutilizacao) {
        var idsParaProcessar = new ArrayList<>(ids);
        var total = idsParaProcessar.size();

        log.debug("Iniciando inutilização de {} devoluções de crédito em chunks de {}", total, CHUNK_INUTILIZACAO_DEVOLUCAO);

        for (int i = 0; i < total; i += CHUNK_INUTILIZACAO_DEVOLUCAO) {
            int fim = Math.min(i + CHUNK_INUTILIZACAO_DEVOLUCAO, total);
            List<Long> chunk = idsParaProcessar.subList(i, fim);

            log.debug("Processando chunk {}/{} -IDs {} até {}", ((i / CHUNK_INUTILIZACAO_DEVOLUCAO) + 1),
                    (int) Math.ceil(total / (double) CHUNK_INUTILIZACAO_DEVOLUCAO), i, fim);

            devolucaoCreditoChunkService.inutilizarDevolucoesChunk(chunk, motivoInutilizacao);
        }

        log.debug("Concluída inutilização de {} devoluções de crédito, total", total);
    }

    /**
     * Restricts the user's filter to AGUARDANDO refunds by adding the situation code with "and".
     * The user filter is wrapped in parentheses so its own "or" stays inside, so "a==1 or b==2"
     * becomes "(a==1 or b==2) and situacao==<code> ". Refunds already sent to accounting are
     * removed afterwards, because the query does not cover that status.
     */
    private List<Long> buscarIdsPorFiltro(String filtro) {
        String filtroAguardando = "situacao==" + SituacaoDevolucaoCredito.AGUARDANDO.getCodigo();
        String filtroFinal = (filtro != null && !filtro.isBlank()) ? String.format("(%s) and %s ", filtro.trim(), filtroAguardando)
                : filtroAguardando;

        // The query is unpaged, so every matching refund is loaded into memory.
        List<DevolucaoCredito> devolucoesCredito = this.findByRsql(filtroFinal, Pageable.unpaged()).getContent();

        return devolucoesCredito.stream()
                .filter(devolucao -> !StatusIntegracaoDevolucaoCredito.foiEnviadoParaContabilidade(
                devolucao.getStatusIntegracao()))
                .map(DevolucaoCredito::getId)
                .toList();
    }

    public void validarInutilizacaoEmLote(DevolucaoCreditoInutilizacaoLoteDTO inutilizacaoDTO) {
        if (Objects.isNull(inutilizacaoDTO) || Objects.isNull(inutilizacaoDTO.motivoInutilizacao())
                || inutilizacaoDTO.motivoInutilizacao().isBlank()) {
            throw new EloValidationException("Informe o motivo da inutilização.");
        }
        if (Boolean.FALSE.equals(inutilizacaoDTO.todosSelecionados()) && inutilizacaoDTO.selecionados().isEmpty()) {
            throw new EloValidationException("Selecione ao menos uma restituição para inutilizar.");
        }
    }

    /**
     * Records the item on its credit through novaMovimentacao with the current user, then saves
     * the credit.
     */
    private void updatePagamentoCredito(DevolucaoCreditoItem devolucaoCreditoItem) {
        var credito = devolucaoCreditoItem.getPagamentoCredito();
        credito.novaMovimentacao(devolucaoCreditoItem, SecurityUtils.getUserAise());
        pagamentoCreditoService.save(credito);
    }

    /**
     * Returns true when the day is closed. A day with no situation code counts as open; any other
     * code besides ABERTO's counts as closed. The date is sent as its ISO text through toString.
     */
    private boolean validateDataDevolucao(LocalDate data) {
        MovimentacaoDiariaDTO dia = this.movimentacaoDiariaService.findSituacaoByDataMovimento(data.toString());
        if (Objects.isNull(dia.getCodigoSituacao())) {
            return Boolean.FALSE;
        }

        return !SituacaoMovimentacaoDiaria.ABERTO.getCodigo().equals(dia.getCodigoSituacao());
    }

    /**
     * Only when the installment has no tax debit with balance left does this apply the
     * ESTORNO_PAGAMENTO event and flag the debit, which is how estornarSituacaoParcela later knows
     * to restore it.
     */
    private void updateSituacaoParcela(DevolucaoCreditoDebito debito) {
        var debitoParcela = debito.getDebitoParcelaTributo().getDebitoParcela();
        if (!todosDebitosParcelaDevolvidos(debitoParcela)) {
            return;
        }

        debito.setAlteraSituacaoParcela(Boolean.TRUE);
        atualizarSituacaoDebitoParcela(debitoParcela, TipoEventoSituacaoParcelaEnum.ESTORNO_PAGAMENTO);
    }

    /**
     * True when the repository reports zero tax debits with balance for the installment's id.
     */
    private boolean todosDebitosParcelaDevolvidos(DebitoParcela debitoParcela) {
        return pagamentoDebitoRepository.countDebitosTributoComSaldo(debitoParcela.getIdDebitoParcela()) == 0;
    }

    /**
     * Derives the new situation from the event and the current situation, dates it today, and
     * saves the installment with null as the second argument.
     */
    private void atualizarSituacaoDebitoParcela(DebitoParcela debitoParcela, TipoEventoSituacaoParcelaEnum tipoEventoSituacaoParcelaEnum) {
        debitoParcela.setSituacaoDebito(
                situacaoParcelaService.getNovaSituacaoParcela(tipoEventoSituacaoParcelaEnum, debitoParcela.getSituacaoDebito()));
        debitoParcela.setDataSituacao(LocalDate.now());
        debitoParcelaService.save(debitoParcela, null);
    }

    /**
     * Only the boleto's payment rows for the same tax debit as this line are updated; all of them
     * are saved together.
     */
    private void updateValorDevolvidoPagamentoDebito(DevolucaoCreditoDebito debito) {
        var pagamentosAtualizados = debito.getPagamentoBoleto().getPagamentosDebito().stream()
                .filter(p -> p.getId().getDebitoParcelaTributo().equals(debito.getDebitoParcelaTributo()))
                .map(p -> atualizarPagamentoDebito(p, debito))
                .collect(Collectors.toList());

        pagamentoDebitoRepository.saveAll(pagamentosAtualizados);
    }

    /**
     * Saldo is the paid value minus what was already refunded, minus the acerto and minus the
     * negotiated payment, with nulls counted as zero. For example, paid 100.00, refunded 20.00 and
     * acerto 10.00 give a saldo of 70.00. Refunding 70.00 then brings the refunded total to 90.00,
     * still below 100.00, so the row becomes DEVOLVIDOPARCIAL, while 71.00 throws.
     */
    private PagamentoDebito atualizarPagamentoDebito(PagamentoDebito pagamento, DevolucaoCreditoDebito debito) {
        var saldoParaDevolucao = pagamento.getValorPago()
                .subtract(pagamento.getValorDevolvido())
                .subtract(Optional.ofNullable(pagamento.getValorAcerto()).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(pagamento.getValorPgtoNegociado()).orElse(BigDecimal.ZERO));

        var valorDevolvido = debito.getValorDevolvido();

        if (valorDevolvido.compareTo(saldoParaDevolucao) > 0) {
            throw new EloValidationException("O valor a ser devolvido não pode ser maior que o saldo disponível para devolução. Saldo disponível: " + saldoParaDevolucao);
        }

        var novoValorDevolvido = pagamento.getValorDevolvido().add(valorDevolvido);
        pagamento.setValorDevolvido(novoValorDevolvido);

        if (novoValorDevolvido.compareTo(BigDecimal.ZERO) == 0) {
            pagamento.setSituacao(SituacaoPagamentoDebitoEnum.NORMAL);
        } else {
            boolean devolucaoParcial = novoValorDevolvido.compareTo(pagamento.getValorPago()) < 0;
            pagamento.setSituacao(devolucaoParcial
                    ? SituacaoPagamentoDebitoEnum.DEVOLVIDOPARCIAL
                    : SituacaoPagamentoDebitoEnum.DEVOLVIDO);
        }

        return pagamento;
    }

    /**
     * Fails when valorADevolver is greater than saldoADevolver, while an equal value passes. The
     * message identifies the debit by cadastro, exercise, dívida, sub, parcela and tributo.
     */
    private void validateSaldoItem(PagamentoDebitoPorTributoDTO item) {
        if (item.getSaldoADevolver().compareTo(item.getValorADevolver()) < 0) {
            String infoDebito = String.format("Cadastro: %d/%d, Exercício: %d, Dívida: %d, Sub: %d, Parcela: %d, Tributo: %s",
                    item.getTipoCadastro(), item.getCadastroGeral(), item.getExercicioDebito(),
                    item.getDivida(), item.getSubDivida(), item.getParcela(), item.getTributo());

            throw new EloValidationException(
                    "O valor da devolução não pode ser maior do que o valor do saldo. Referente ao débito com " + infoDebito
            );
        }
    }

    /**
     * distinct relies on DebitoIdDTO equality, so an installment reached through several tax
     * debits or items receives one observation.
     */
    private void adicionarObservacaoDebitos(DevolucaoCredito devolucaoCredito, String observacao) {
        devolucaoCredito.getItens().stream()
                .flatMap(item -> item.getDebitos().stream())
                .map(debito -> DebitoIdDTO.from(debito.getDebitoParcelaTributo().getDebitoParcela()))
                .distinct()
                .forEach(debitoIdDTO -> debitoObservacaoService.save(debitoIdDTO, observacao));
    }

    /**
     * Builds the text as "Restituição number/exercise." followed by the observation; a blank
     * observation leaves the tail empty.
     */
    private String criarObservacaoDebito(DevolucaoCredito devolucaoCredito) {
        String observacao = StringUtils.isNotBlank(devolucaoCredito.getObservacao()) ? devolucaoCredito.getObservacao() : "";
        return String.format(
                "Restituição %d/%d. %s",
                devolucaoCredito.getDevolucaocredito(),
                devolucaoCredito.getExercicio(),
                observacao
        );
    }

    /**
     * Same layout as criarObservacaoDebito, but with the reversal prefix.
     */
    private String criarObservacaoDebitoEstorno(DevolucaoCredito devolucaoCredito) {
        String observacao = StringUtils.isNotBlank(devolucaoCredito.getObservacao()) ? devolucaoCredito.getObservacao() : "";
        return String.format(
                "Estorno de restituição %d/%d. %s",
                devolucaoCredito.getDevolucaocredito(),
                devolucaoCredito.getExercicio(),
                observacao
        );
    }

}
