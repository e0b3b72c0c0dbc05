/*
 * Persists one exemption entry of a general registry snapshot, keyed by a composite embedded id,
 * with its years, process reference, reason and four reduction amounts. The three associations are
 * mapped with insertable and updatable false, so they are loaded for reading and never change
 * stored columns. merge overwrites the data fields from another instance with the same id and
 * raises a transient changed flag that is never saved.
 */
package br.com.ralronex.tributos.domain.memoria;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Isencao;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;
import org.springframework.util.Assert;

/**
 * Equality and hash code use only id, so two instances with the same key compare equal whatever
 * their amounts.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribcadastrogeralisencaomem")
public class CadastroGeralIsencaoMemoria implements EloEntity<CadastroGeralIsencaoMemoriaId>, Serializable {

    @EmbeddedId
    private CadastroGeralIsencaoMemoriaId id;


    @ManyToOne()
    @JoinColumn(name = "isencao", insertable = false, updatable = false)
    private Isencao isencao;

    @Caption("Ano da Isenção")
    private Long anoIsencao;

    @Caption("Fim da Isenção")
    private Long fimIsencao;

    @Caption("Exercício do Processo da Isenção")
    private Long exercicioProcessoIsencao;

    @Caption("Número do Processo da Isenção")
    private Long processoIsencao;

    @Length(max = 40)
    @Caption("Motivo Isenção")
    private String motivoIsencao;

    @Caption("Valor da redução de Imposto")
    private BigDecimal valorReducaoImposto = BigDecimal.ZERO;

    @Caption("Valor da redução de Taxa")
    private BigDecimal valorReducaoTaxa = BigDecimal.ZERO;

    @Caption("Valor da redução de Contribuição")
    private BigDecimal valorReducaoContribuicao = BigDecimal.ZERO;

    @Caption("Valor da redução de Receitas Não Tributáveis")
    private BigDecimal valorReducaoRnt = BigDecimal.ZERO;


    /**
     * Not persisted; starts FALSE and merge sets it TRUE, marking instances whose data was
     * refreshed.
     */
    @Transient
    private Boolean changed = FALSE;

    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "idmemoriacadastro", insertable = false, updatable = false)
    private MemoriaCadastro memoriaCadastro;

    @ManyToOne(fetch = LAZY)
    @JoinColumns(
            {
                    // The three join columns together select one CadastroGeralMemoria by its
                    // idMemoriaCadastro, tipoCadastro and cadastroGeral fields.
                    @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idMemoriaCadastro", insertable = false, updatable = false),
                    @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
                    @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false)
            }
    )
    private CadastroGeralMemoria cadastroGeralMemoria;

    public CadastroGeralIsencaoMemoria merge(CadastroGeralIsencaoMemoria isencaoToMerge) {
        // Throws IllegalArgumentException when the ids differ; a null id on the argument fails
        // earlier with NullPointerException.
        Assert.isTrue(isencaoToMerge.getId().equals(getId()),
                "Para fazer o merge, as isenções devem ter o mesmo id");

        setAnoIsencao(isencaoToMerge.getAnoIsencao());
        setFimIsencao(isencaoToMerge.getFimIsencao());
        setExercicioProcessoIsencao(isencaoToMerge.getExercicioProcessoIsencao());
        setProcessoIsencao(isencaoToMerge.getProcessoIsencao());
        setMotivoIsencao(isencaoToMerge.getMotivoIsencao());
        setValorReducaoImposto(isencaoToMerge.getValorReducaoImposto());
        setValorReducaoTaxa(isencaoToMerge.getValorReducaoTaxa());
        setValorReducaoContribuicao(isencaoToMerge.getValorReducaoContribuicao());
        setValorReducaoRnt(isencaoToMerge.getValorReducaoRnt());
        // Set even when every copied value equals the old one.
        setChanged(TRUE);
        return this;
    }

}
