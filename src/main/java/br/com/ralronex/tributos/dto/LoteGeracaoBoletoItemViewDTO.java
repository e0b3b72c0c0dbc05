/*
 * Lombok supplies the accessors and constructors for a flat row that describes one batch item: its
 * SituacaoGeracaoBoleto state, the debt identifiers and a free-text message.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.SituacaoGeracaoBoleto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoteGeracaoBoletoItemViewDTO {

    private Long id;
    private SituacaoGeracaoBoleto situacao;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private String message;

}
