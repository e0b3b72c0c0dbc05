/*
 * Lombok @Data filter holder whose package-private fields still get public accessors.
 */
package br.com.ralronex.tributos.dto.pagamento;

import lombok.Data;

@Data
public class ConsistenciaBaixaFiltroDTO {

    Long entidade;
    Long exercicio;
    Long lote;
    String filtro;
}
