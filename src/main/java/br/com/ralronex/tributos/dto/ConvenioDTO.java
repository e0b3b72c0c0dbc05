package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A bank agreement (convênio) summary: id, entity, agreement number, description, whether its boletos carry a
 * Pix QR code, and its bank. The constructor order is the one of the JPQL select in ConvenioRepository.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConvenioDTO {

    private Long id;

    private Long entidade;

    private Long convenio;

    private String descricao;

    private Boolean boletoHibridoComPix;

    private Long idBanco;

}
