package br.com.ralronex.contabilidade.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Type of operation of a disbursement schedule (cronograma de desembolso) item.
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TipoOperacaoCronogramaProgramacaoDTO {

    private Long id;

    private String descricao;
}
