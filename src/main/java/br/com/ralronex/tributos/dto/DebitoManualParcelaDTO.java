package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.Tributo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * One installment of a manually generated debt: number, due date, values, the optional situation and dívida
 * ativa registration, the ISS reference month and an observation.
 */
@Data
@NoArgsConstructor
public class DebitoManualParcelaDTO {

    @NotNull(message = "O número da parcela é obrigatório")
    private Long parcela;

    @NotNull(message = "A data de vencimento é obrigatória")
    private LocalDate dataVencimento;

    private LocalDate dataCorrecao;

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal juros = BigDecimal.ZERO;

    private BigDecimal multa = BigDecimal.ZERO;

    private Long mesReferencia;

    private Long anoReferencia;

    /**
     * Id of the SituacaoParcela; null lets the generation choose the situation of a new debt.
     */
    private Long situacao;

    private LocalDate dataSituacao;

    /**
     * SituacaoLegal value; null means NO_EXERCICIO.
     */
    private Long situacaoLegal;

    private LocalDate dataDividaAtiva;

    private Long exercicioLivro;

    private Long livro;

    private Long numeroFolha;

    private Long numeroInscricao;

    private String observacao;

    /**
     * The single installment of a debt requested by the AISE web service.
     */
    public static DebitoManualParcelaDTO fromGerarDebitoRequestDTO(GerarDebitoRequestDTO debito) {
        DebitoManualParcelaDTO dto = new DebitoManualParcelaDTO();
        dto.setParcela(1L);
        dto.setDataVencimento(debito.getDataVencimento());
        Optional.ofNullable(debito.getValorPrincipal()).ifPresent(dto::setValor);
        Optional.ofNullable(debito.getValorPrincipal()).ifPresent(dto::setValorBaseCalculo);
        Optional.ofNullable(debito.getValorJuros()).ifPresent(dto::setJuros);
        Optional.ofNullable(debito.getValorMulta()).ifPresent(dto::setMulta);
        Optional.ofNullable(debito.getSituacaoParcela()).map(Integer::longValue).ifPresent(dto::setSituacao);
        return dto;
    }

    /**
     * Builds the installment entity (without tributos; the debt spreads them over its installments). The key is
     * completed when the debt sets its children ids.
     */
    public DebitoParcela toDebitoParcela(String usuario, LocalDate dataLancamento) {
        DebitoParcela debitoParcela = new DebitoParcela();
        DebitoParcelaId id = new DebitoParcelaId();
        id.setParcela(this.parcela);
        debitoParcela.setId(id);
        debitoParcela.setDataVencimento(this.dataVencimento);
        debitoParcela.setDataLancamento(dataLancamento);
        debitoParcela.setDataCorrecao(Optional.ofNullable(this.dataCorrecao).orElse(this.dataVencimento));
        Optional.ofNullable(this.situacao).ifPresent(idSituacao -> {
            SituacaoParcela situacaoParcela = new SituacaoParcela();
            situacaoParcela.setId(idSituacao);
            debitoParcela.setSituacaoDebito(situacaoParcela);
        });
        debitoParcela.setDataSituacao(Optional.ofNullable(this.dataSituacao).orElse(dataLancamento));
        debitoParcela.setSituacaoLegal(Optional.ofNullable(this.situacaoLegal)
                .map(valorSituacao -> SituacaoLegal.fromValue(valorSituacao.intValue()))
                .orElse(SituacaoLegal.NO_EXERCICIO));
        debitoParcela.setDataDividaAtiva(this.dataDividaAtiva);
        debitoParcela.setExercicioLivro(this.exercicioLivro);
        debitoParcela.setLivro(this.livro);
        debitoParcela.setNumeroFolha(this.numeroFolha);
        debitoParcela.setNumeroInscricao(this.numeroInscricao);
        if (StringUtils.isNotBlank(this.observacao)) {
            debitoParcela.getObservacoes().add(DebitoParcelaObservacao.from(debitoParcela, this.observacao, usuario));
        }
        return debitoParcela;
    }

    /**
     * The installment of an ISS debt, which carries its own tributos.
     */
    public DebitoParcela toDebitoParcelaISS(String usuario, LocalDate dataLancamento, Long exercicio) {
        DebitoParcela debitoParcela = toDebitoParcela(usuario, dataLancamento);
        debitoParcela.getId().setExercicio(exercicio);
        return debitoParcela;
    }

    /**
     * A debt tributo of this installment's base for the given tributo, value and order.
     */
    public DebitoTributo toDebitoTributo(Tributo tributo, BigDecimal valorTributo, Long ordem) {
        DebitoTributo debitoTributo = new DebitoTributo();
        DebitoTributoId id = new DebitoTributoId();
        id.setTributo(tributo.getTributo());
        debitoTributo.setId(id);
        debitoTributo.setOrdem(ordem);
        debitoTributo.setValorBaseCalculo(Optional.ofNullable(this.valorBaseCalculo).orElse(BigDecimal.ZERO));
        debitoTributo.setValorTributo(Optional.ofNullable(valorTributo).orElse(BigDecimal.ZERO));
        return debitoTributo;
    }

    /**
     * True when the installment is registered in dívida ativa (or beyond).
     */
    public boolean isInscritaDividaAtiva() {
        return Objects.nonNull(this.situacaoLegal)
                && Boolean.TRUE.equals(SituacaoLegal.fromValue(this.situacaoLegal.intValue()).isDividaAtivaOrJuizo());
    }

}
