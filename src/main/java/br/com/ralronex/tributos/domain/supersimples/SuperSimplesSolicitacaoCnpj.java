/*
 * Maps a row of tribsupersimplessoliccnpj, one CNPJ entry of a SuperSimplesSolicitacao told apart
 * by its sequencia, and owns its CNAE rows and situation rows. Both child lists cascade every
 * operation and remove orphans, so saving or merging this entity saves its children, and dropping
 * a child from a list deletes that row on flush.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimplessoliccnpj")
public class SuperSimplesSolicitacaoCnpj implements EloEntity<SuperSimplesSolicitacaoCnpjId>, Serializable {

    @EmbeddedId
    private SuperSimplesSolicitacaoCnpjId id;

    @Length(max = 20)
    private String cnpj;

    private LocalDate dataSolicitacao;

    private LocalDate dataLimite;

    private Long tipoUnidade;

    private Long pessoa;

    @Length(max = 150)
    private String ocorrencia;

    private Long paf;

    private Long anoPaf;

    /**
     * A child's key columns are written only through its own embedded id, so an added child needs
     * an id carrying this entry's solicitacao and sequencia.
     */
    @OneToMany(mappedBy = "solicitacaoCnpj", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<SuperSimplesSolicitacaoCnae> cnaes = new ArrayList<>();

    @OneToMany(mappedBy = "solicitacaoCnpj", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<SuperSimplesSolicitacaoSituacao> situacoes = new ArrayList<>();

}
