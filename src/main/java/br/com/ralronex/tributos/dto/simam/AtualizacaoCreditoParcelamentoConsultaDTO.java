package br.com.ralronex.tributos.dto.simam;

import lombok.Data;

/**
 * Classe que encapsula os parâmetros para consultar os dados para a atualizacao
 * da mora do parcelamento.
 */
@Data
public class AtualizacaoCreditoParcelamentoConsultaDTO {

    private String receita;

    private String classificacao;

    private Long idParcelamento;

}
