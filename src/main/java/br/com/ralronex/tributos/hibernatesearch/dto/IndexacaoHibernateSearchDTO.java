/*
 * Holds indexing progress as a total and an indexed count, along with status, cadastro type, error
 * text and a completed flag; Lombok adds accessors.
 */
package br.com.ralronex.tributos.hibernatesearch.dto;

import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class IndexacaoHibernateSearchDTO {

    private Long total;
    private Long indexed;
    private StatusHibernateSearchIndexed status;
    private TipoCadastroIndexacao tipoCadastro;
    private String messageError;
    /**
     * Starts as FALSE under both constructors.
     */
    private Boolean completed = Boolean.FALSE;

    /**
     * Sets only the two counts; status, tipoCadastro and messageError stay null.
     */
    public IndexacaoHibernateSearchDTO(final Long total,
                                       final Long indexed) {
        this.total = total;
        this.indexed = indexed;
    }
}
