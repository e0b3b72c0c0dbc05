/*
 * A JPA entity for one line of a valuation script that belongs to a CalculoAvaliacao. A line has
 * an order, an identifier, a mandatory flag, a type and up to three expressions, and it can link
 * to a dynamic field. The static factories build NORMAL lines, which use only expressao, or
 * CONDICIONAL lines, where expressao holds the condition and two further expressions hold the true
 * and false branches. The factories leave id, ordem and the parent unset, so the caller must
 * attach the line to its CalculoAvaliacao before persisting.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * toString leaves out the parent and the dynamic field, which avoids infinite recursion, because
 * the parent's toString prints its script lines.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"id"})
@ToString(of = {"id", "ordem", "identificador", "expressao", "expressaoVerdadeira", "expressaoFalsa"})
@NoArgsConstructor
@Entity
@Table
public class CalculoAvaliacaoScript implements EloEntity<Long>, Serializable, CalculoScriptBase {

    @Id
    @EloSequence(sequenceName = "SEQ_CALCULOAVALIACAOSCRIPT", applyOnMerge = true)
    private Long id;
    // This back-reference owns the IDCALCULOAVALIACAO foreign key. It is hidden from JSON so that
    // serializing the parent does not cycle back through each line.
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "IDCALCULOAVALIACAO")
    private CalculoAvaliacao calculoAvaliacao;
    private Long ordem;
    private String identificador;
    private Boolean obrigatorio = Boolean.FALSE;
    @Enumerated(EnumType.STRING)
    private TipoCalculoScript tipo;
    private String expressao;
    private String expressaoVerdadeira;
    private String expressaoFalsa;
    // The dynamic field is loaded lazily through idcampodinamico, which references Campo.id, and
    // its validacoes and alternativas are skipped in JSON.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcampodinamico", referencedColumnName = "id")
    @JsonIgnoreProperties({"validacoes", "alternativas"})
    private Campo campoDinamico;

    // The condition is stored in expressao. A null obrigatoria replaces the false default as it
    // is.
    public static CalculoAvaliacaoScript expressaoCondicional(String identificador, String condicao, String expressaoVerdadeira, String expressaoFalsa, Boolean obrigatoria) {
        CalculoAvaliacaoScript linha = new CalculoAvaliacaoScript();
        linha.tipo = TipoCalculoScript.CONDICIONAL;
        linha.identificador = identificador;
        linha.expressao = condicao;
        linha.expressaoVerdadeira = expressaoVerdadeira;
        linha.expressaoFalsa = expressaoFalsa;
        linha.obrigatorio = obrigatoria;
        return linha;
    }

    public static CalculoAvaliacaoScript expressaoCondicional(String identificador, String condicao, String expressaoVerdadeira, String expressaoFalsa) {
        return expressaoCondicional(identificador, condicao, expressaoVerdadeira, expressaoFalsa, Boolean.FALSE);
    }

    // A NORMAL line leaves both branch expressions null.
    public static CalculoAvaliacaoScript expressao(String identificador, String expressao, Boolean obrigatoria) {
        CalculoAvaliacaoScript linha  = new CalculoAvaliacaoScript();
        linha.tipo = TipoCalculoScript.NORMAL;
        linha.identificador = identificador;
        linha.expressao = expressao;
        linha.obrigatorio = obrigatoria;
        return linha;
    }

    // A line built here is not mandatory (obrigatorio is false).
    public static CalculoAvaliacaoScript expressao(String identificador, String expressao) {
        return expressao(identificador, expressao, Boolean.FALSE);
    }
}
