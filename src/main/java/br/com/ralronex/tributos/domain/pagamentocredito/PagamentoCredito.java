/*
 * Models a tax credit balance and tracks how it is used through a list of movements. The credit
 * can come from a paid boleto, from duplicated settled debits, or from another credit. The static
 * factories build the credit with status DISPONIVEL, its two saldo values and its receitas. Each
 * instance operation then builds a movement through PagamentoCreditoMovimentacao, lowers
 * saldoDisponivel (use) or raises it (reversal), appends the movement and recomputes the status.
 * Paying a boleto of another cadastro stores that cadastro in transient fields, which
 * makeTo(PagamentoCredito, ...) reads to build the follow-on credit. CANCELADO is terminal:
 * updateStatus never leaves it, and every novaMovimentacao overload refuses to run on it.
 */
package br.com.ralronex.tributos.domain.pagamentocredito;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.dto.CreditoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;
import br.com.ralronex.tributos.enums.pagamentocredito.StatusCredito;
import br.com.ralronex.tributos.enums.pagamentocredito.TipoMovimentacaoCredito;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "tribpagamentocredito")
public class PagamentoCredito implements EloEntity<Long>, Serializable {

    /**
     * Generated from a database sequence; Lombok equality and hashCode use only this field.
     */
    @Id
    @Caption("Id")
    @EloSequence(sequenceName = "S05IDPAGAMENTOCREDITO")
    @EqualsAndHashCode.Include
    private Long id;

    @Enumerated(EnumType.STRING)
    @Column(name = "origem")
    private OrigemCredito origem;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private StatusCredito status;

    @Caption("Pagamento")
    @DiffRevisionIgnore
    @OneToOne
    @JoinColumns({
            // Composite key of three columns (entity, payment year, payment number) that points at
            // the source payment.
            @JoinColumn(name = "entidadepagamento", referencedColumnName = "entidade"),
            @JoinColumn(name = "exerciciopagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")
    })
    private Pagamento pagamentoOrigem;

    /**
     * Set only for credits built from another credit; it is serialized as its id alone.
     */
    @OneToOne
    @JoinColumn(name = "creditoorigem", referencedColumnName = "id")
    @JsonIncludeProperties("id")
    private PagamentoCredito creditoOrigem;

    @OneToOne
    @JoinColumn(name = "boleto", referencedColumnName = "idkey")
    @JsonIncludeProperties({"id", "bloqueto", "exercicioBloqueto", "entidade"})
    private Bloqueto boletoOrigem;

    /**
     * Together with tipoCadastro, identifies the taxpayer that owns the credit;
     * isBoletoDeOutroCadastro compares both values.
     */
    @Column(name = "cadastrogeral")
    private Long cadastroGeral;

    @Column(name = "tipocadastro")
    private Long tipoCadastro;

    @Caption("Data Origem")
    @Column(name = "dataorigem")
    private LocalDate dataOrigem;

    /**
     * Amount the credit started with; the methods here never change it after a factory has run.
     */
    @Caption("Saldo Original")
    @Column(name = "saldooriginal")
    private BigDecimal saldoOriginal;

    /**
     * Balance left to use; usarSaldo and estornarSaldo change it, and updateStatus derives the
     * status from its sign.
     */
    @Caption("Saldo Disponível")
    @Column(name = "saldodisponivel")
    private BigDecimal saldoDisponivel;

    /**
     * The builder default keeps this list non-null, so the movement methods can add to it right
     * after building; cascade and orphanRemoval persist the added movements with the credit.
     */
    @DiffRevisionIgnore
    @OneToMany(mappedBy = "pagamentoCredito", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonIgnore
    @Builder.Default
    private List<PagamentoCreditoMovimentacao> movimentacoes = new ArrayList<>();

    /**
     * Has no builder default, so it stays null unless a factory sets it.
     */
    @DiffRevisionIgnore
    @JsonIgnore
    @OneToMany(mappedBy = "pagamentoCredito", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    private List<PagamentoCreditoReceita> receitas;

    /**
     * Not persisted; it is set to true when a boleto of another cadastro is paid, marking that a
     * remaining-balance credit is still to be created.
     */
    @Transient
    @JsonIgnore
    @Builder.Default
    private boolean remanescente = false;

    /**
     * Transient target cadastro, filled by updateDadosParaTransferencia and used as the owner of
     * the credit built by makeTo(PagamentoCredito, ...).
     */
    @Transient
    @JsonIgnore
    private Long novoCadastroGeral;

    @Transient
    @JsonIgnore
    private Long novoTipoCadastro;

    /**
     * Read-only association resolved by join formulas over the tipoCadastro and cadastroGeral
     * columns, so it changes only through those two Long fields.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value ="tipoCadastro", referencedColumnName = "tipoCadastro")),
            @JoinColumnOrFormula(formula = @JoinFormula(value ="cadastroGeral", referencedColumnName = "cadastroGeral")),
    })
    @JsonIncludeProperties("id")
    private CadastroGeral cadastro;

    /**
    * Cria o pagamento credito com base em um pagamento valor de origem total pago
    *
    **/
    public static PagamentoCredito makeTo(Pagamento pagamento, OrigemCredito origemCredito, Boolean somenteValorPagoAMaior) {

        // Monta o pagamento crédito com o pagamento pago para composição das informações principais
        PagamentoCredito credito = builder()
                .pagamentoOrigem(pagamento)
                .creditoOrigem(null)
                .boletoOrigem(pagamento.getPagamentoBoleto().getBoleto())
                .dataOrigem(LocalDate.now())
                .saldoOriginal(pagamento.getValorPago().setScale(2, RoundingMode.UNNECESSARY))
                .movimentacoes(new ArrayList<>())
                .saldoDisponivel(pagamento.getValorPago())
                .cadastroGeral(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getCadastroGeral())
                .tipoCadastro(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getTipoCadastro().getValue())
                .origem(origemCredito)
                .status(StatusCredito.DISPONIVEL)
                .build();

        // One receita per debit paid on the boleto, each linked back to this credit.
        credito.setReceitas(pagamento.getPagamentoBoleto().getPagamentosDebito()
                .stream()
                .map(pagamentoDebito -> PagamentoCreditoReceita.from(pagamentoDebito, credito))
                .collect(Collectors.toList()));

        // A null flag counts as false here. When the flag is true, only the overpaid part forms
        // the balance: debits with valorPagoMaior 5 and null give 5.
        if (Boolean.TRUE.equals(somenteValorPagoAMaior)) {
            credito.setSaldoDisponivel(credito.getReceitas()
                    .stream()
                    .map(PagamentoCreditoReceita::getPagamentoDebito)
                    .map(PagamentoDebito::getValorPagoMaior)
                    .map(valorPagoMaior -> Optional.ofNullable(valorPagoMaior).orElse(BigDecimal.ZERO))
                    .reduce(BigDecimal.ZERO, BigDecimal::add));

            // Keeps the original balance equal to the overpaid sum instead of the full amount
            // paid, and skips the two-decimal scaling used below.
            credito.setSaldoOriginal(credito.getSaldoDisponivel());

            return credito;
        }

        // Net balance per debit is paid plus overpaid minus underpaid, with nulls as zero. Debits
        // (100, 5, 0) and (50, 0, 10) give 105 + 40 = 145.00. saldoOriginal keeps the payment's
        // valorPago. The UNNECESSARY scale throws ArithmeticException if the sum needs rounding to
        // two decimals.
        credito.setSaldoDisponivel(credito.getReceitas()
                .stream()
                .map(PagamentoCreditoReceita::getPagamentoDebito)
                .map(pagamentoDebito ->
                        Optional.ofNullable(pagamentoDebito.getValorPago()).orElse(BigDecimal.ZERO)
                        .add(Optional.ofNullable(pagamentoDebito.getValorPagoMaior()).orElse(BigDecimal.ZERO))
                        .subtract(Optional.ofNullable(pagamentoDebito.getValorPagoMenor()).orElse(BigDecimal.ZERO)))
                .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.UNNECESSARY));

        return credito;
    }

    /**
     * Overload that builds the credit from the full net amount paid, never from the overpaid part
     * only.
     */
    public static PagamentoCredito makeTo(Pagamento pagamento, OrigemCredito origemCredito) {
        return makeTo(pagamento, origemCredito, Boolean.FALSE);
    }

    /**
     * Builds a credit for a duplicated amount on debits that were already settled; both saldo
     * values equal valorDuplicado at two decimals.
     */
    public static PagamentoCredito makeForDebitosBaixados(Pagamento pagamento,
                                                          BigDecimal valorDuplicado,
                                                          List<PagamentoDebito> pagamentosDebitoDuplicados,
                                                          OrigemCredito origemCredito) {
        // The payment, its boleto and the boleto's cadastro may each be null; the matching fields
        // then stay null instead of throwing.
        Bloqueto boleto = Optional.ofNullable(pagamento)
                .map(Pagamento::getPagamentoBoleto)
                .map(PagamentoBoleto::getBoleto)
                .orElse(null);

        CadastroGeral cadastro = Optional.ofNullable(boleto)
                .map(Bloqueto::getCadastroGeral)
                .orElse(null);

        PagamentoCredito credito = builder()
                .pagamentoOrigem(pagamento)
                .creditoOrigem(null)
                .boletoOrigem(boleto)
                .dataOrigem(LocalDate.now())
                .saldoOriginal(valorDuplicado.setScale(2, RoundingMode.UNNECESSARY))
                .movimentacoes(new ArrayList<>())
                .saldoDisponivel(valorDuplicado.setScale(2, RoundingMode.UNNECESSARY))
                .cadastroGeral(Optional.ofNullable(cadastro).map(CadastroGeral::getCadastroGeral).orElse(null))
                .tipoCadastro(Optional.ofNullable(cadastro).map(CadastroGeral::getTipoCadastro).map(TipoCadastro::getValue).orElse(null))
                .origem(origemCredito)
                .status(StatusCredito.DISPONIVEL)
                .build();

        // With a null debit list, receitas stays null; makeTo(PagamentoCredito, ...) copes with
        // that case.
        if (Objects.nonNull(pagamentosDebitoDuplicados)) {
            credito.setReceitas(pagamentosDebitoDuplicados.stream()
                    .map(pagamentoDebito -> PagamentoCreditoReceita.from(pagamentoDebito, credito))
                    .collect(Collectors.toList()));
        }

        return credito;
    }

    /**
     * Cria o pagamento credito com base em um outro pagamento crédito
     *
     **/
    public static PagamentoCredito makeTo(PagamentoCredito credito, OrigemCredito origemCredito) {

        // Monta o pagamento crédito com o pagamento crédito informado para composição das informações principais
        // lembrando que coisas que deverão ser compartilhadas com uma referencia somente podem estar sendo recriadas aqui
        // tomar cuidado com a saldoOriginal uma vez que a partir do segundo já deveria ser o saldoDisponivel
        PagamentoCredito novoCredito = builder()
                .creditoOrigem(credito)
                .pagamentoOrigem(null)
                .dataOrigem(LocalDate.now())
                .saldoOriginal(credito.getSaldoDisponivel())
                .movimentacoes(new ArrayList<>())
                .saldoDisponivel(credito.getSaldoDisponivel())
                .cadastroGeral(credito.getNovoCadastroGeral())
                .tipoCadastro(credito.getNovoTipoCadastro())
                .origem(origemCredito)
                .status(StatusCredito.DISPONIVEL)
                .build();

        // List.copyOf throws NullPointerException when the source receitas holds a null element.
        // A null source list, as from makeForDebitosBaixados built without debits, is copied as empty.
        novoCredito.setReceitas(List.copyOf(Optional.ofNullable(credito.getReceitas()).orElse(List.of()))
                .stream().map(receita -> {
                    // The clone is given a null id and this new credit as its parent, so cascading
                    // persists it as a new row and leaves the source credit's receitas unchanged.
                    PagamentoCreditoReceita receitaClonada = receita.clone();

                    receitaClonada.setId(null);
                    receitaClonada.setPagamentoCredito(novoCredito);

                    return receitaClonada;
                })
                .collect(Collectors.toList()));

        return novoCredito;
    }

    // Altera o id do próprio crédito e o retorna
    public PagamentoCredito withId(Long id) {
        // Sets the id on this instance and returns the same instance, so the call can be chained.
        this.id = id;
        return this;
    }

    /**
     * Pays a boleto with this credit. The value used comes from the movement factory, and the cap
     * below compares the saldo with the boleto's full value. Example: saldo 30, boleto 50 gives a
     * value used of 30, saldo 0 and status LIQUIDADO.
     */
    public void novaMovimentacao(Bloqueto bloqueto, String usuarioCnpjCpf) {
        validarNaoCancelado();

        // Cria uma nova movimentação de pagamento deste crédito para o bloqueto passado por parametro
        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao.makeTo(bloqueto, usuarioCnpjCpf, this).pagamento();

        // Se o valor a ser usado do crédito for maior recebe todo o saldo do crédito
        if (this.saldoDisponivel.compareTo(bloqueto.getValorBloqueto()) < 0) {
            // The saldo has to be lowered before updateStatus runs, so that the status reflects
            // the new balance.
            movimentacao.setValorUtilizado(this.saldoDisponivel);
        }

        // Da baixa no saldo do crédito para com base no saldo utilizado na movimentação
        this.usarSaldo(movimentacao.getValorUtilizado());

        // Adiciona a movimentação ao crédito
        this.addMovimentacao(movimentacao);

        // Altera o status do crédito conforme a necessidade
        this.updateStatus();

        // Caso seja de outro cadastro deverá sinalizar para gerar outro crédito remanescente no final do processo
        if (isBoletoDeOutroCadastro(bloqueto)) {
            // Needs non-null cadastroGeral and tipoCadastro on this credit, and a cadastro on the
            // boleto, because both are compared with equals.
            updateDadosParaTransferencia(bloqueto);
        }
    }

    /**
     * Same flow as the overload above, but the caller chooses the amount to use on the boleto.
     */
    public void novaMovimentacao(BigDecimal valor, Bloqueto bloqueto, String usuarioCnpjCpf) {
        validarNaoCancelado();

        // Cria uma nova movimentação de pagamento deste crédito para o bloqueto passado por parametro
        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao.makeTo(bloqueto, usuarioCnpjCpf, this).pagamento();

        // Example: saldo 80 and valor 100 give a value used of 80; valor 60 leaves a saldo of 20.
        movimentacao.setValorUtilizado(valor);

        // Se o valor a ser usado do crédito for maior recebe todo o saldo do crédito
        if (this.saldoDisponivel.compareTo(valor) < 0) {
            movimentacao.setValorUtilizado(this.saldoDisponivel);
        }

        // Da baixa no saldo do crédito para com base no saldo utilizado na movimentação
        this.usarSaldo(movimentacao.getValorUtilizado());

        // Adiciona a movimentação ao crédito
        this.addMovimentacao(movimentacao);

        // Altera o status do crédito conforme a necessidade
        this.updateStatus();

        // Caso seja de outro cadastro deverá sinalizar para gerar outro crédito remanescente no final do processo
        if (isBoletoDeOutroCadastro(bloqueto)) {
            updateDadosParaTransferencia(bloqueto);
        }
    }

    /**
     * Uses the credit for a refund item. The amount comes from the movement built by restituicao,
     * and no cap against the saldo is applied here.
     */
    public void novaMovimentacao(DevolucaoCreditoItem devolucaoItem, String usuarioCnpjCpf) {
        validarNaoCancelado();

        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao
                .makeTo(devolucaoItem, usuarioCnpjCpf, this)
                .restituicao();

        this.usarSaldo(movimentacao.getValorUtilizado());

        this.addMovimentacao(movimentacao);

        this.updateStatus();
    }

    /**
     * Adds the refunded amount back to the saldo. It does not check for cancellation; on a
     * cancelled credit the saldo changes while the status stays CANCELADO.
     */
    public void estornarMovimentacaoRestituicao(DevolucaoCreditoItem devolucaoItem, String usuarioCnpjCpf) {

        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao
                .makeTo(devolucaoItem, usuarioCnpjCpf, this)
                .estornoRestituicao();

        this.estornarSaldo(movimentacao.getValorUtilizado());

        this.addMovimentacao(movimentacao);

        this.updateStatus();
    }

    /**
     * Moves the remaining balance to the credit passed in. The movement is returned so the caller
     * can link it to that credit; the value used comes from transferenciaSaldoRemanescente.
     */
    public PagamentoCreditoMovimentacao novaMovimentacao(PagamentoCredito novoCredito, String usuarioCnpjCpf) {
        validarNaoCancelado();

        // Cria uma nova movimentação de transferência do saldo remanescente deste crédito para o novo crédito
        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao.makeTo(novoCredito, usuarioCnpjCpf, this).transferenciaSaldoRemanescente();

        // Da baixa no saldo do crédito para com base no saldo utilizado na movimentação
        this.usarSaldo(movimentacao.getValorUtilizado());

        // Adiciona a movimentação ao crédito
        this.addMovimentacao(movimentacao);

        // Altera o status do crédito conforme a necessidade
        this.updateStatus();

        return movimentacao;
    }

    public void novaMovimentacao(CreditoPagamentoNegociadoDTO creditoPagamentoNegociado, String usuarioCnpjCpf) {
        validarNaoCancelado();

        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao
                .makeTo(this, creditoPagamentoNegociado, usuarioCnpjCpf)
                .pagamentoNegociado();

        this.usarSaldo(movimentacao.getValorUtilizado());

        this.addMovimentacao(movimentacao);

        this.updateStatus();
    }

    /**
     * Inclusive check: a saldo of 50 covers a valor of 50.
     */
    public boolean existeSaldoParaOValor(BigDecimal valor) {
        return saldoDisponivel.compareTo(valor) >= 0;
    }

    /**
     * Strictly positive: a zero saldo counts as no balance, which is what updateStatus turns into
     * LIQUIDADO.
     */
    public boolean existeSaldo() {
        return saldoDisponivel.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Reverses the payment of a boleto and throws EloValidationException when no PAGAMENTO
     * movement for that boleto exists. Example: a credit of 50 pays 30, leaving 20, and transfers
     * those 20, leaving 0. The reversal adds back 30 and then 20, giving 50 and status DISPONIVEL.
     */
    public void estornarMovimentacaoPorBoleto(Bloqueto boletoPago, String usuario) {
        // Obtem a movimentação de pagamento do boleto para estornar o uso do saldo
        PagamentoCreditoMovimentacao movimentacaoPrincipal = getMovimentacaoPagamentoPorBoleto(boletoPago);

        // The original PAGAMENTO movement stays in the list; the reversal is recorded as a
        // separate movement.
        this.estornarSaldo(movimentacaoPrincipal.getValorUtilizado());

        // Cria uma movimentação de estorno para guardar no histórico a baixa disso
        PagamentoCreditoMovimentacao movimentacao = PagamentoCreditoMovimentacao
                .makeTo(boletoPago, usuario, this)
                .estornoPagamento();

        this.addMovimentacao(movimentacao);

        // Caso exista uma movimentação de transferência para um crédito remanescente deverá reestruturar o crédito atual para comportar
        getUltimaMovimentacaoTransferenciaRemanescente()
                .map(PagamentoCreditoMovimentacao::getValorUtilizado)
                .ifPresent(this::estornarSaldo);

        // Altera o status do crédito conforme a necessidade
        this.updateStatus();
    }

    /**
     * Zeroes the saldo without recording a movement; the status becomes LIQUIDADO unless the
     * credit is already CANCELADO.
     */
    public void estornarSaldoPorCompleto() {
        this.saldoDisponivel = BigDecimal.ZERO;

        this.updateStatus();
    }

    /**
     * Returns the first PAGAMENTO movement whose boleto equals the one given, in list order. Any
     * other match for the same boleto is ignored.
     */
    public PagamentoCreditoMovimentacao getMovimentacaoPagamentoPorBoleto(Bloqueto boleto) {
        return movimentacoes
                .stream()
                .filter(movimento ->
                        TipoMovimentacaoCredito.PAGAMENTO.equals(movimento.getTipoMovimentacao())
                                && movimento.getBoletoPago() != null
                                && movimento.getBoletoPago().equals(boleto)
                )
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não encontrado movimentação para o boleto %s/%s no crédito %s", boleto.getBloqueto(), boleto.getExercicioBloqueto(), id)
                ));
    }

    /**
     * Picks the transfer with the highest id, so the movements compared need non-null ids, as
     * persisted ones have.
     */
    public Optional<PagamentoCreditoMovimentacao> getUltimaMovimentacaoTransferenciaRemanescente() {
        return movimentacoes
                .stream()
                .filter(movimento -> TipoMovimentacaoCredito.TRANSFERENCIA_REMANESCENTE.equals(movimento.getTipoMovimentacao()))
                .max(Comparator.comparing(PagamentoCreditoMovimentacao::getId));
    }

    private void addMovimentacao(PagamentoCreditoMovimentacao movimentacao) {
        this.movimentacoes.add(movimentacao);
    }

    private void usarSaldo(BigDecimal valor) {
        this.saldoDisponivel = this.saldoDisponivel.subtract(valor);
    }

    private void estornarSaldo(BigDecimal valor) {
        this.saldoDisponivel = this.saldoDisponivel.add(valor);
    }

    /**
     * CANCELADO is never overwritten; otherwise a positive saldo means DISPONIVEL and a zero or
     * negative one means LIQUIDADO.
     */
    private void updateStatus() {
        if (StatusCredito.CANCELADO.equals(this.status)) {
            return;
        }

        this.status = existeSaldo()
                ? StatusCredito.DISPONIVEL
                : StatusCredito.LIQUIDADO;
    }

    /**
     * Saves the saldo before zeroing it, so the cancellation movement records the amount that was
     * removed.
     */
    public void cancelar(String usuario) {
        BigDecimal saldoCancelado = saldoDisponivel;
        this.saldoDisponivel = BigDecimal.ZERO;

        this.status = StatusCredito.CANCELADO;

        this.movimentacoes.add(PagamentoCreditoMovimentacao.makeCancelamento(this, saldoCancelado, usuario));
    }

    /**
     * Guard called first by every novaMovimentacao overload, so a cancelled credit throws before
     * any movement is built.
     */
    private void validarNaoCancelado() {
        if (StatusCredito.CANCELADO.equals(this.status)) {
            throw new EloValidationException("Não é possível movimentar um crédito cancelado.");
        }
    }

    /**
     * True when either part of the owner's key differs from the boleto's cadastro.
     */
    private boolean isBoletoDeOutroCadastro(Bloqueto boleto) {
        return !this.cadastroGeral.equals(boleto.getCadastroGeral().getCadastroGeral())
                || !this.tipoCadastro.equals(boleto.getCadastroGeral().getTipoCadastro().getValue());
    }

    /**
     * Only marks the credit and stores the target cadastro; the new credit and the transfer
     * movement are created by other calls.
     */
    private void updateDadosParaTransferencia(Bloqueto boleto) {
        this.remanescente = true;
        this.novoCadastroGeral = boleto.getCadastroGeral().getCadastroGeral();
        this.novoTipoCadastro = boleto.getCadastroGeral().getTipoCadastro().getValue();
    }

    @JsonIgnore
    public Boolean processarSaldoAcerto() {
        // Se não houver movimentações quer dizer que nunca foi utilizado nada
        if (this.movimentacoes.isEmpty()) {
            return Boolean.TRUE;
        }

        // PAGAMENTO and ESTORNO_PAGAMENTO are summed separately, with null values counted as zero;
        // other movement types are left out of both sums.
        BigDecimal valorUtilizadoPagamento = this.movimentacoes.stream()
                .filter(mv -> TipoMovimentacaoCredito.PAGAMENTO.equals(mv.getTipoMovimentacao()))
                .map(mv -> Optional.ofNullable(mv.getValorUtilizado()).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal valorUtilizadoEstornoPagamento = this.movimentacoes.stream()
                .filter(mv -> TipoMovimentacaoCredito.ESTORNO_PAGAMENTO.equals(mv.getTipoMovimentacao()))
                .map(mv -> Optional.ofNullable(mv.getValorUtilizado()).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Retorna falso quando o valor utilizado em pagamentos foi totalmente estornado
        if (BigDecimal.ZERO.compareTo(valorUtilizadoPagamento.subtract(valorUtilizadoEstornoPagamento)) == 0) {
            // Example: paid 30 and reversed 30 nets to zero, giving FALSE; paid 30 with no
            // reversal gives TRUE. Movements that contain no payments at all also net to zero and
            // give FALSE.
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }
}
