/*
 * Holds one project item's data as a Serializable Lombok bean and derives a composite key from
 * four of its fields.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ProjetoItemFintelSgoIntegracaoDTO implements Serializable {

    private Long entidade;
    private Long exercicioProjeto;
    private Long projeto;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long tipoProjeto;
    private LocalDate data;
    private Long projetoItem;
    private Long itemConstrucaoCivil;
    private Long utilizacao;
    private Long tipoConstrucao;
    private BigDecimal area;

    /**
     * Joins entidade, exercicioProjeto, projeto and itemConstrucaoCivil with hyphens, so 1, 5, 7,
     * 3 gives "1-5-7-3"; a null field prints as "null".
     */
    public String getId() {
        return String.format("%s-%s-%s-%s", entidade, exercicioProjeto, projeto, itemConstrucaoCivil);
    }
}
