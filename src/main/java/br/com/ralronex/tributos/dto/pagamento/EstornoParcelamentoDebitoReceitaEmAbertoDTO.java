/*
 * Holds one receita of a debt that reversing an installment plan leaves open, with its keys,
 * classification, legal situation, dates and the principal and surcharge amounts shown in the
 * rescission term. toDebitoEmAbertoDTO turns it into a DebitoEmAbertoDTO that carries only the
 * keys, classification, dates and principal, so the surcharges can be worked out afresh from those
 * inputs.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A receita of a debt left open by the reversal of an installment plan, as printed in the rescission term; the
 * surcharges are calculated again at printing time.
 */
@Data
@NoArgsConstructor
public class EstornoParcelamentoDebitoReceitaEmAbertoDTO {

    private Long idDebito;
    private Long idDebitoParcelaReceita;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private String descricaoDivida;
    private Long subDivida;
    private Long parcela;
    private String receita;
    private String descricaoReceita;
    private String classificacaoTributo;
    private Long formaCorrecao;
    private Integer situacaoLegal;
    private Long tipoSituacaoParcela;
    private LocalDate dataLancamento;
    private LocalDate dataVencimento;
    private LocalDate dataDividaAtiva;
    /**
     * All amounts start at zero rather than null, so a row with no amount filled in holds zero.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    /**
     * The receita as an open debt for the surcharge calculation.
     */
    public DebitoEmAbertoDTO toDebitoEmAbertoDTO() {
        DebitoEmAbertoDTO dto = new DebitoEmAbertoDTO();
        dto.setIdDebito(idDebito);
        dto.setIdDebitoParcelaReceita(idDebitoParcelaReceita);
        dto.setEntidade(entidade);
        dto.setExercicio(exercicio);
        dto.setTipoCadastro(tipoCadastro);
        dto.setCadastroGeral(cadastroGeral);
        dto.setDivida(divida);
        dto.setDescricaoDivida(descricaoDivida);
        dto.setSubDivida(subDivida);
        dto.setParcela(parcela);
        // The receita code goes into the tributo field of the open debt; descricaoReceita has no
        // counterpart there and is not copied.
        dto.setTributo(receita);
        dto.setClassificacaoTributo(classificacaoTributo);
        dto.setFormaCorrecao(formaCorrecao);
        dto.setSituacaoLegal(situacaoLegal);
        dto.setTipoSituacaoParcela(tipoSituacaoParcela);
        dto.setDataLancamento(dataLancamento);
        dto.setDataVencimento(dataVencimento);
        dto.setDataDividaAtiva(dataDividaAtiva);
        // Only the principal is passed on: valorJuros, valorMulta, valorCorrecao and valorDesconto
        // stay in this DTO, and the open debt starts without them.
        dto.setValorPrincipal(valor);
        return dto;
    }

}
