package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The installment-plan parameters offered to citizens (id, description, whether active and available online, and the debt confession term).
 */
@Data
@NoArgsConstructor
public class ParamParcelamentoDTO {

    private Boolean ativo;

    private String descricao;

    private Boolean disponivelCidadao;

    private Long id;

    private String termoConfissaoDivida;

}
