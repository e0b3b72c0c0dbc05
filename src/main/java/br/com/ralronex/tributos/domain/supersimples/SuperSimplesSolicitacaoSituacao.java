/*
 * Maps a row of tribsupersimplessolicsituacao, a situation record for one CNPJ entry with
 * pendenciaCadastral and pendenciaFiscal flags and a cascaded list of
 * SuperSimplesSolicitacaoVedados. Its key adds sequenciaVarredura to the entry's two key values,
 * so one entry can hold several situations, for example entry (10, 2) owning situations with
 * sequenciaVarredura 1 and 2.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality rests on id alone, so unsaved instances with a null id compare equal.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimplessolicsituacao")
public class SuperSimplesSolicitacaoSituacao implements EloEntity<SuperSimplesSolicitacaoSituacaoId>, Serializable {

    @EmbeddedId
    private SuperSimplesSolicitacaoSituacaoId id;

    private Long pessoa;

    @Length(max = 150)
    private String ocorrencia;

    @Length(max = 20)
    private String tipoOperacao;

    /**
     * The FALSE defaults hold only for new instances; loading a row sets each flag to whatever its
     * column holds.
     */
    private Boolean pendenciaCadastral = Boolean.FALSE;

    private Boolean pendenciaFiscal = Boolean.FALSE;

    @OneToMany(mappedBy = "solicitacaoSituacao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<SuperSimplesSolicitacaoVedados> vedados = new ArrayList<>();

    // colunas compartilhadas com a chave composta, por isso somente leitura
    @MapsId("idSolicitacao, sequencia")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "idsolicitacao", referencedColumnName = "idSolicitacao", insertable = false, updatable = false),
            @JoinColumn(name = "sequencia", referencedColumnName ="sequencia", insertable = false, updatable = false)
    })
    private SuperSimplesSolicitacaoCnpj solicitacaoCnpj;

}
