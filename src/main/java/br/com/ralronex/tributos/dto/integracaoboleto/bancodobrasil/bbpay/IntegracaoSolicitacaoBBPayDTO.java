/*
 * Lombok data class carrying an id, a type string and two nested DTO lists.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class IntegracaoSolicitacaoBBPayDTO {

    Long idBloqueto;
    String tipoValorRepasse;
    /**
     * Both lists are null until set; no empty default list is created.
     */
    List<DescontoBBPayDTO> descontos;
    List<RepasseReceboresBBPayDTO> repasses;

}
