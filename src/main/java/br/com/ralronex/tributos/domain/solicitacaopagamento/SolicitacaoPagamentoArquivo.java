/*
 * JPA entity for one file of a payment request. @Data builds equals, hashCode and toString from
 * every field, including the parent. This does not recurse, because the parent's versions use only
 * its id.
 */
package br.com.ralronex.tributos.domain.solicitacaopagamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Entity
@Table(name = "tribsolicitacaopagamentoarq")
@Data
public class SolicitacaoPagamentoArquivo implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05IDSOLICITACAOPAGAMENTOARQ", applyOnMerge = true)
    private Long id;

    /**
     * Owning side of the parent's arquivos list. It is hidden from JSON so that serializing a file
     * does not loop back to its request.
     */
    @ManyToOne
    @JoinColumn(name = "idSolicitacao", referencedColumnName = "id")
    @JsonIgnore
    @NotNull
    private SolicitacaoPagamento solicitacaoPagamento;

    private Long codigoArquivo;

    private String nomeArquivo;

    /**
     * File content is left out of JSON output.
     */
    @JsonIgnore
    private String conteudoArquivo;

}
