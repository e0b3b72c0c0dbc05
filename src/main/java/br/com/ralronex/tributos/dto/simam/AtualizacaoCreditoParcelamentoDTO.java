package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Classe que encapsula os valores relacionados a atualizacao de um determinado
 * parcelamento.
 */
@Data
public class AtualizacaoCreditoParcelamentoDTO {
    
    /**
     * Id do tipo de atualizacao que devera ser registrada.
     */
    private Long idTipoAtualizacaoCredito;

    /**
     * Data que a atualizacao foi calculada.
     */
    private LocalDate dtAtualizacao;

    /**
     * Parcela principal do parcelamento.
     */
    private String receitaPrincipal;

    /**
     * Parcela da qual se estar retornando.
     */
    private String receita;

    /**
     * Classificacao da parcela da qual se esta retornando.
     */
    private String classificacao;

    /**
     * Parcelamento no qual se esta calculando a atualizacao.
     */
    private Long idParcelamento;

    /**
     * Valor da atualizacao do parcelamento.
     */
    private BigDecimal vlAtualizacao;
}
