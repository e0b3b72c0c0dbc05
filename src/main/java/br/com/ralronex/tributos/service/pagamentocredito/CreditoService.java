/*
 * Manages PagamentoCredito balances: it creates them from payments or other credits, transfers,
 * cancels and removes them, and spends them on boletos. usarCredito first checks that the total
 * available saldo covers the total of the boletos. It then walks the credits oldest-payment-first
 * and applies them FIFO, recording a movement on each credit for each slice. Every slice is also
 * spread as valorAcerto over the PagamentoDebito rows of the credit's origin payment. Negotiated
 * payments follow a similar path into valorPgtoNegociado. Listing totals come from JPA criteria
 * SUM queries.
 */
package br.com.ralronex.tributos.service.pagamentocredito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;
import br.com.ralronex.tributos.dto.CreditoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoPageDTO;
import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoTotalizadorDTO;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;
import br.com.ralronex.tributos.enums.pagamentocredito.StatusCredito;
import br.com.ralronex.tributos.repository.PagamentoDebitoRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.repository.pagamentocredito.PagamentoCreditoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityNotFoundException;
import javax.persistence.Tuple;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CreditoService extends CrudService<PagamentoCredito, Long> {

    private final PagamentoCreditoRepository repository;
    private final PagamentoRepository pagamentoRepository;
    private final PagamentoDebitoRepository pagamentoDebitoRepository;

    public List<PagamentoCredito> findAllById(List<Long> ids) {
        return repository.findAllById(ids);
    }

    /**
     * Besides the page, this runs two SUM queries: one limited by the same RSQL search and one
     * over all credits.
     */
    public PagamentoCreditoPageDTO findByRsqlWithTotal(String search, Pageable pageable) {

        Page<PagamentoCredito> page = findByRsql(search, pageable);

        PagamentoCreditoTotalizadorDTO totalizador = findTotais(search);

        return PagamentoCreditoPageDTO.from(page, totalizador);
    }

    /**
     * Fails in two distinct ways: EntityNotFoundException when the payment does not exist, and
     * EloValidationException when it exists but has no credit.
     */
    public PagamentoCredito findByPagamentoId(PagamentoId pagamentoId) {
        Pagamento pagamento = pagamentoRepository.findById(pagamentoId).orElseThrow(
                () -> new EntityNotFoundException(String.format("Pagamento %d/%s não encontrado", pagamentoId.getPagamento(), pagamentoId.getExercicioPagamento()))
        );

        return findByPagamentoOrigem(pagamento).orElseThrow(() -> new EloValidationException(String.format("Não encontrado crédito para o pagamento %s/%s", pagamentoId.getPagamento(), pagamentoId.getExercicioPagamento())));
    }

    /**
     * Unlike findByPagamentoId, both cases are reported as an empty Optional instead of an
     * exception.
     */
    public Optional<PagamentoCredito> findOptionalByPagamentoId(PagamentoId pagamentoId) {
        return pagamentoRepository.findById(pagamentoId).flatMap(this::findByPagamentoOrigem);
    }

    public Optional<PagamentoCredito> findByPagamentoOrigem(Pagamento pagamentoOrigem) {
        return repository.findOneByPagamentoOrigem(pagamentoOrigem);
    }

    public Optional<PagamentoCredito> findByCreditoOrigem(PagamentoCredito creditoOrigem) {
        return repository.findOneByCreditoOrigem(creditoOrigem);
    }

    public List<PagamentoCredito> findCreditoByBoletoPago(Bloqueto boletoPago) {
        return repository.findByBoletoPago(boletoPago);
    }

    /**
     * The third argument of makeTo is true only when the origin is PAGO_MAIOR.
     */
    public PagamentoCredito novoCredito(Pagamento pagamento, OrigemCredito origemCredito) {
        PagamentoCredito pagamentoCredito = PagamentoCredito.makeTo(pagamento, origemCredito, OrigemCredito.PAGO_MAIOR.equals(origemCredito));
        return repository.save(pagamentoCredito);
    }

    /**
     * Cria um crédito para pagamentos duplicados com base nos PagamentoDebito baixados.
     * Calcula o valor do crédito somando os valores pagos de cada PagamentoDebito e, quando o pagamento
     * tiver valor pago a maior, também os valores pagos a maior de cada PagamentoDebito.
     * Se não houver valor para crédito, nenhum crédito é criado.
     *
     * @param pagamento                    Pagamento original associado ao crédito
     * @param pagamentosDebitoDuplicados   Lista de PagamentoDebito duplicados encontrados
     * @return Optional contendo o PagamentoCredito se houver valor, ou vazio se não houver valor
     */
    public Optional<PagamentoCredito> novoCreditoPagamentoDuplicado(Pagamento pagamento, List<PagamentoDebito> pagamentosDebitoDuplicados) {
        // Every duplicate must carry a valorPago, because a null one would make add throw;
        // valorPagoMaior, by contrast, is null-filtered below.
        BigDecimal valorParaCredito = pagamentosDebitoDuplicados.stream()
            .map(PagamentoDebito::getValorPago)
            .reduce(BigDecimal.ZERO, BigDecimal::add);

        // For example, duplicates paid 100 and 50 with valorPagoMaior 10 and null give 150, or 160
        // when the payment has a positive valorPagoAMaior.
        if (pagamento.getValorPagoAMaior().compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal valorPagoAMaior = pagamentosDebitoDuplicados.stream()
                .map(PagamentoDebito::getValorPagoMaior)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            valorParaCredito = valorParaCredito.add(valorPagoAMaior);
        }

        // A zero or negative total saves nothing and returns empty.
        if (valorParaCredito.compareTo(BigDecimal.ZERO) <= 0) {
            return Optional.empty();
        }

        return Optional.of(repository.save(PagamentoCredito.makeForDebitosBaixados(
            pagamento,
            valorParaCredito,
            pagamentosDebitoDuplicados,
            OrigemCredito.PAGAMENTO_DUPLICADO)
        ));
    }

    /**
     * Each debit contributes valorPago plus valorPagoMaior, whether or not the payment was
     * overpaid, and the credit is saved even when the sum is zero. Both fields must be non-null
     * here.
     */
    public PagamentoCredito novoCredito(Pagamento pagamento, List<PagamentoDebito> pagamentoDebitosBaixados, OrigemCredito origemCredito) {
        BigDecimal valorBaixado = pagamentoDebitosBaixados.stream()
                .map(pagamentoDebito -> pagamentoDebito.getValorPago().add(pagamentoDebito.getValorPagoMaior()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        return repository.save(PagamentoCredito.makeForDebitosBaixados(pagamento, valorBaixado, pagamentoDebitosBaixados, origemCredito));
    }

    public PagamentoCredito novoCredito(PagamentoCredito credito, OrigemCredito origemCredito) {
        PagamentoCredito pagamentoCredito = PagamentoCredito.makeTo(credito, origemCredito);
        return repository.save(pagamentoCredito);
    }

    /**
     * The new credit is saved inside novoCredito before the movement on the source credit refers
     * to it. Only after that is the source saved.
     */
    public PagamentoCreditoMovimentacao transferirCredito(PagamentoCredito creditoTranferir, OrigemCredito origemCredito) {
        PagamentoCredito creditoTransferido = novoCredito(creditoTranferir, origemCredito);

        PagamentoCreditoMovimentacao movimentacao = creditoTranferir.novaMovimentacao(creditoTransferido, SecurityUtils.getPreferredUsername());

        save(creditoTranferir);

        return movimentacao;
    }

    /**
     * Draws on every credit the repository reports as available.
     */
    public Map<PagamentoCredito, List<Bloqueto>> usarCredito(List<Bloqueto> bloquetos) {
        List<PagamentoCredito> creditos = repository.getPagamentoCreditoDisponiveis();

        return usarCredito(creditos, bloquetos);
    }

    /**
     * An equal total is enough to proceed; a smaller one fails with HTTP 400 before any credit is
     * touched.
     */
    public Map<PagamentoCredito, List<Bloqueto>> usarCredito(List<PagamentoCredito> creditos, List<Bloqueto> bloquetos) {
        if (totalDeSaldoContemplaTotalBoletos(creditos, bloquetos)) {
            return compensarCreditos(ordenarCreditosPorDataPagamento(creditos), bloquetos);
        }

        throw new RestException(HttpStatus.BAD_REQUEST, "A somatória dos créditos deve ser igual ou maior à soma dos boletos a serem pagos");
    }

    private List<PagamentoCredito> ordenarCreditosPorDataPagamento(List<PagamentoCredito> creditos) {
        return creditos.stream()
                .sorted(getComparatorDataPagamentoCredito())
                .collect(Collectors.toList());
    }

    /**
     * Credits without an origin payment sort last through LocalDate.MAX, and credits with the same
     * date are ordered by ascending id.
     */
    private Comparator<PagamentoCredito> getComparatorDataPagamentoCredito() {
        return Comparator.comparing(
                        (PagamentoCredito c) -> Optional.ofNullable(c.getPagamentoOrigem())
                                .map(Pagamento::getDataPagamento)
                                .orElse(LocalDate.MAX)
                )
                .thenComparingLong(PagamentoCredito::getId);
    }

    public PagamentoCredito save(PagamentoCredito pagamentoCredito) {
        return save(pagamentoCredito, null);
    }

    public List<PagamentoCredito> save(List<PagamentoCredito> creditos) {
        return repository.saveAll(creditos);
    }


    /**
     * Only credits that have no movements can be deleted.
     */
    public void remove(PagamentoCredito pagamentoCredito) {
        if (!pagamentoCredito.getMovimentacoes().isEmpty()) {
            throw new EloValidationException("Não é possível excluir crédito com movimentações.");
        }

        repository.delete(pagamentoCredito);
    }

    /**
     * Cancelling an already cancelled credit is rejected; otherwise the credit is cancelled under
     * the current username and saved.
     */
    public void cancelar(PagamentoCredito pagamentoCredito) {
        if (StatusCredito.CANCELADO.equals(pagamentoCredito.getStatus())) {
            throw new EloValidationException("Crédito já está cancelado.");
        }

        pagamentoCredito.cancelar(SecurityUtils.getPreferredUsername());

        repository.save(pagamentoCredito);
    }

    /**
     * Compensa créditos usando um modelo de fila FIFO, onde atende os boletos de forma que um crédito com um valor menor ou igual saldo de boleto atual será responsável pelo pagamento, e caso o crédito tenha um valor maior ao boleto atual, este valor será
     * utilizado para os próximos boletos, não pegando mais o crédito responsável como o próximo, atendendo assim o próximo crédito mais antigo.
     *
     * @param creditos Lista de créditos a serem usados, já organizada por ordem de pagamento.
     * @param bloquetos Lista de boletos para compensar.
     * @return Tabela de resposta com os boletos associados aos créditos usados.
     */
    private Map<PagamentoCredito, List<Bloqueto>> compensarCreditos(List<PagamentoCredito> creditos, List<Bloqueto> bloquetos) {
        // Looks up the username once, and every movement created in this run records it.
        String usuario = SecurityUtils.getPreferredUsername();
        Map<PagamentoCredito, List<Bloqueto>> responseTable = new HashMap<>();
        // The index survives from boleto to boleto, so a credit left with saldo after one boleto
        // keeps paying the next one.
        int indexCreditoACompensar = 0;

        for (Bloqueto bloqueto : bloquetos) {
            BigDecimal valorRestante = bloqueto.getValorBloqueto();

            while (valorRestante.compareTo(BigDecimal.ZERO) > 0) {
                // Stays within the list because usarCredito has already checked that the summed
                // saldo covers the summed boletos.
                PagamentoCredito credito = creditos.get(indexCreditoACompensar);

                // Takes the whole remainder when the credit covers it, and otherwise the credit's
                // full saldo. For example, with a boleto of 100 and a credit holding 60, it takes
                // 60 and leaves 40 for the next credit.
                BigDecimal valorAAbater = credito.existeSaldoParaOValor(valorRestante) ? valorRestante : credito.getSaldoDisponivel();
                credito.novaMovimentacao(valorAAbater, bloqueto, usuario);
                // A credit that pays several boletos lists each of them, and a boleto split across
                // credits appears under each one.
                updateResponseTable(responseTable, credito, bloqueto);

                addValorAcertoPagamentoDebito(credito, valorAAbater);

                valorRestante = valorRestante.subtract(valorAAbater).abs();

                // The index advances only once the current credit is exhausted.
                if (!credito.existeSaldo()) {
                    indexCreditoACompensar++;
                }
            }
        }

        return responseTable;
    }

    public void addValorAcertoPagamentoDebito(PagamentoCredito credito, BigDecimal valorAAbater) {
        processarAcertoPagamentoDebito(credito, valorAAbater, OperacaoAcerto.ADICIONAR);
    }

    public void subtractValorAcertoPagamentoDebito(PagamentoCredito credito, BigDecimal valorEstornoAcerto) {
        processarAcertoPagamentoDebito(credito, valorEstornoAcerto, OperacaoAcerto.SUBTRAIR);
    }

    /**
     * Uses only the credit's own pagamentoOrigem, not the creditoOrigem chain. It does nothing
     * when that payment or its boleto is absent.
     */
    public void addValorNegociadoPagamentoDebito(PagamentoCredito credito, BigDecimal valorAAbater) {
        Optional.ofNullable(credito.getPagamentoOrigem())
                .map(Pagamento::getPagamentoBoleto)
                .map(PagamentoBoleto::getPagamentosDebito)
                .ifPresent(pagamentosDebito -> processarPagamentosDebitoNegociado(pagamentosDebito, valorAAbater));
    }

    private void processarAcertoPagamentoDebito(PagamentoCredito credito, BigDecimal valorOperacao, OperacaoAcerto operacao) {
        getPagamentoOrigem(credito)
                .map(Pagamento::getPagamentoBoleto)
                .map(PagamentoBoleto::getPagamentosDebito)
                .ifPresent(pagamentosDebito -> processarPagamentosDebitoAcertoPagamento(pagamentosDebito, valorOperacao, operacao));
    }

    /**
     * Starts at the credit itself and follows creditoOrigem links, returning the first
     * pagamentoOrigem found. A credit made from another credit therefore resolves to its nearest
     * ancestor's payment, and the result is empty if no link has one.
     */
    private Optional<Pagamento> getPagamentoOrigem(PagamentoCredito credito) {
        return Stream.iterate(credito, Objects::nonNull, PagamentoCredito::getCreditoOrigem)
                .map(PagamentoCredito::getPagamentoOrigem)
                .filter(Objects::nonNull)
                .findFirst();
    }


    /**
     * Distributes the amount over the debits in list order. ADICIONAR fills each debit up to its
     * free saldo, while SUBTRAIR takes back up to each debit's current valorAcerto. For example,
     * adding 70 over debits with 50 and 80 free sets their acerto to 50 and 20.
     */
    private void processarPagamentosDebitoAcertoPagamento(List<PagamentoDebito> pagamentosDebito, BigDecimal valorOperacao, OperacaoAcerto operacao) {
        BigDecimal valorRestante = valorOperacao;
        List<PagamentoDebito> pagamentosParaSalvar = new ArrayList<>();

        for (PagamentoDebito pagamentoDebito : pagamentosDebito) {
            // Stops as soon as the amount is used up, leaving later debits unchanged.
            if (valorRestante.compareTo(BigDecimal.ZERO) <= 0) break;

            BigDecimal valorDisponivel = operacao == OperacaoAcerto.ADICIONAR
                    ? calcularSaldoDisponivel(pagamentoDebito)
                    : getValorOuZero(pagamentoDebito.getValorAcerto());

            if (valorDisponivel.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal valorCompensado = valorRestante.min(valorDisponivel);
                atualizarValorAcerto(pagamentoDebito, valorCompensado, operacao);

                valorRestante = valorRestante.subtract(valorCompensado);
                pagamentosParaSalvar.add(pagamentoDebito);
            }
        }

        // Only the debits changed in this pass are written.
        salvarPagamentosSeNecessario(pagamentosParaSalvar);
    }

    /**
     * Same distribution as the acerto case, but the amount accumulates into valorPgtoNegociado and
     * is capped by the same free saldo.
     */
    private void processarPagamentosDebitoNegociado(List<PagamentoDebito> pagamentosDebito, BigDecimal valorOperacao) {
        BigDecimal valorRestante = valorOperacao;
        List<PagamentoDebito> pagamentosParaSalvar = new ArrayList<>();

        for (PagamentoDebito pagamentoDebito : pagamentosDebito) {
            if (valorRestante.compareTo(BigDecimal.ZERO) <= 0) break;

            BigDecimal saldoDisponivel = calcularSaldoDisponivel(pagamentoDebito);

            if (saldoDisponivel.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal valorCompensado = valorRestante.min(saldoDisponivel);
                BigDecimal novoValor = getValorOuZero(pagamentoDebito.getValorPgtoNegociado()).add(valorCompensado);
                pagamentoDebito.setValorPgtoNegociado(novoValor);

                valorRestante = valorRestante.subtract(valorCompensado);
                pagamentosParaSalvar.add(pagamentoDebito);
            }
        }

        salvarPagamentosSeNecessario(pagamentosParaSalvar);
    }

    /**
     * Free saldo is valorPago minus devolvido, acerto and pgtoNegociado, with nulls counted as
     * zero. For example, 100 − 10 − 30 − null gives 60. valorPago itself is not null-guarded.
     */
    private BigDecimal calcularSaldoDisponivel(PagamentoDebito pagamentoDebito) {
        return pagamentoDebito.getValorPago()
                .subtract(getValorOuZero(pagamentoDebito.getValorDevolvido()))
                .subtract(getValorOuZero(pagamentoDebito.getValorAcerto()))
                .subtract(getValorOuZero(pagamentoDebito.getValorPgtoNegociado()));
    }

    private BigDecimal getValorOuZero(BigDecimal valor) {
        return Optional.ofNullable(valor).orElse(BigDecimal.ZERO);
    }

    private void atualizarValorAcerto(PagamentoDebito pagamentoDebito, BigDecimal valorCompensado, OperacaoAcerto operacao) {
        BigDecimal valorAcertoAtual = getValorOuZero(pagamentoDebito.getValorAcerto());
        BigDecimal novoValorAcerto = operacao == OperacaoAcerto.ADICIONAR
                ? valorAcertoAtual.add(valorCompensado)
                : valorAcertoAtual.subtract(valorCompensado);
        pagamentoDebito.setValorAcerto(novoValorAcerto);
    }

    /**
     * Skips the repository call when nothing changed.
     */
    private void salvarPagamentosSeNecessario(List<PagamentoDebito> pagamentosParaSalvar) {
        if (!pagamentosParaSalvar.isEmpty()) {
            pagamentoDebitoRepository.saveAll(pagamentosParaSalvar);
        }
    }

    /**
     * Sums saldoDisponivel over the credits and valorBloqueto over the boletos. It passes when the
     * credits are greater than or equal to the boletos.
     */
    private boolean totalDeSaldoContemplaTotalBoletos(List<PagamentoCredito> creditos, List<Bloqueto> bloquetos) {
        BigDecimal valorTotalDeCreditos = creditos.stream()
                .reduce(BigDecimal.ZERO, (acc, item) -> acc.add(item.getSaldoDisponivel()), BigDecimal::add);

        BigDecimal valorTotalDosDebito = bloquetos.stream()
                .reduce(BigDecimal.ZERO, (acc, item) -> acc.add(item.getValorBloqueto()), BigDecimal::add);

        return valorTotalDeCreditos.compareTo(valorTotalDosDebito) >= 0;
    }

    /**
     * Appends to the credit's existing list or starts a new one, then stores it back under the
     * credit key.
     */
    private void updateResponseTable(Map<PagamentoCredito, List<Bloqueto>> responseTable, PagamentoCredito credito, Bloqueto bloqueto) {
        List<Bloqueto> bloquetos = responseTable.getOrDefault(credito, new ArrayList<>());
        bloquetos.add(bloqueto);
        responseTable.put(credito, bloquetos);
    }

    /**
     * The tuple positions follow the column order: index 0 holds saldoDisponivel and index 1 holds
     * saldoOriginal. SQL SUM over no matching rows is null, so any of these fields can be null.
     */
    private PagamentoCreditoTotalizadorDTO findTotais(String search) {
        PagamentoCreditoTotalizadorDTO totalizador = new PagamentoCreditoTotalizadorDTO();

        Tuple tupleResultFiltrado = findColumnsSumValue(search, "saldoDisponivel", "saldoOriginal");
        totalizador.setSaldoDisponivelTotalFiltrado((BigDecimal) tupleResultFiltrado.get(0));
        totalizador.setSaldoOriginalTotalFiltrado((BigDecimal) tupleResultFiltrado.get(1));

        Tuple tupleResultGeral = findColumnsSumValue("", "saldoDisponivel", "saldoOriginal");
        totalizador.setSaldoDisponivelTotal((BigDecimal) tupleResultGeral.get(0));
        totalizador.setSaldoOriginalTotal((BigDecimal) tupleResultGeral.get(1));

        return totalizador;
    }

    /**
     * Applies the RSQL filter through the same Specification machinery as the paged search. It
     * then selects one SUM per named attribute, in the order given.
     */
    private Tuple findColumnsSumValue(String search, String... columns) {
        Specification<PagamentoCredito> spec = createSpecification(Optional.empty(), buildRsqlFilter(search));

        CriteriaBuilder criteriaBuilder = getEm().getCriteriaBuilder();
        CriteriaQuery<Tuple> query = criteriaBuilder.createTupleQuery();
        Root<PagamentoCredito> root = query.from(PagamentoCredito.class);

        // A blank search gives no predicate: the sums then cover every credit.
        Predicate predicate = spec.toPredicate(root, query, criteriaBuilder);
        if (predicate != null) {
            query.where(predicate);
        }

        List<Selection<?>> expressions = Arrays.stream(columns)
                .map(column -> criteriaBuilder.sum(root.get(column)))
                .collect(Collectors.toList());

        query.multiselect(expressions);

        // An aggregate query without GROUP BY returns exactly one row, so getSingleResult fits.
        return getEm().createQuery(query).getSingleResult();
    }

    /**
     * For each DTO, this loads the credit, records a movement from the DTO, spreads valorUtilizado
     * into valorPgtoNegociado, and saves the credit, one credit at a time.
     */
    public void processarCreditosPagamentoNegociado(List<CreditoPagamentoNegociadoDTO> creditos) {
        creditos.forEach(credito -> {
            PagamentoCredito pagamentoCredito = repository.findOne(credito.getIdPagamentoCredito());

            pagamentoCredito.novaMovimentacao(credito, SecurityUtils.getPreferredUsername());
            addValorNegociadoPagamentoDebito(pagamentoCredito, credito.getValorUtilizado());

            repository.save(pagamentoCredito);
        });
    }

    public List<PagamentoCredito> buscarCreditosPorPagamentoEOrigem(List<Pagamento> pagamentos, OrigemCredito origemCredito) {
        // An empty list returns at once, so no IN query is ever run with no values.
        if (pagamentos.isEmpty()) return Collections.emptyList();
        return repository.findByPagamentoOrigemInAndOrigem(pagamentos, origemCredito);
    }

    /**
     * Refuses to create a second credit for a payment that already has one, quoting the existing
     * credit's id.
     */
    public PagamentoCredito criarCreditoPagamento(Pagamento pagamento, OrigemCredito origemCredito) {
        findOptionalByPagamentoId(pagamento.getId()).ifPresent(c -> {
            throw new EloValidationException(String.format("O pagamento %d/%d já tem o crédito %d relacionado a ele.", pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento(), c.getId()));
        });

        return novoCredito(pagamento, origemCredito);
    }

    /**
     * Chooses whether processarPagamentosDebitoAcertoPagamento raises or lowers valorAcerto.
     */
    private enum OperacaoAcerto {
        ADICIONAR, SUBTRAIR
    }
}
