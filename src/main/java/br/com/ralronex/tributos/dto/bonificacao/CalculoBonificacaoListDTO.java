/*
 * Holds a calculation's header fields for a list row; unlike the detail view it has no error
 * message, no per-cadastro results and no factory, so callers fill it through the Lombok setters.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CalculoBonificacaoListDTO {

    private Long id;
    private Long exercicio;
    private LocalDateTime dataCalculo;
    private List<Long> guiasRecolhimento;
    private String descricaoGuia;
    private Long tipoCadastro;
    private String cadastros;
    private String status;
    private String descricaoStatus;
}
