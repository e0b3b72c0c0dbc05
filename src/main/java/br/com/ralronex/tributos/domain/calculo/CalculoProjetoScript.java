/*
 * Stores one line of a CalculoProjeto's calculation script: a NORMAL line with a single
 * expression, or a CONDICIONAL line with a condition and two branch expressions. The static
 * factories build unsaved lines. They set only tipo, identificador, the expressions and
 * obrigatorio, so the caller must set calculoProjeto and ordem before saving.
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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "ordem", "identificador", "expressao", "expressaoVerdadeira", "expressaoFalsa"})
public class CalculoProjetoScript implements EloEntity<Long>, Serializable, CalculoScriptBase {

    @Id
    @EloSequence(sequenceName = "SEQ_CALCULOPROJETOSCRIPT", applyOnMerge = true)
    private Long id;

    // Owning side of CalculoProjeto.script, so this field decides the stored foreign key. It is
    // left out of JSON, which avoids a parent-child cycle.
    @ManyToOne
    @JoinColumn(name = "IDCALCULOPROJETO")
    @JsonIgnore
    @MetaModelIgnore
    private CalculoProjeto calculoProjeto;

    // Kept separately from the parent's list, which is sorted by id.
    private Long ordem;

    private String identificador;

    private Boolean obrigatorio = Boolean.FALSE;

    @Enumerated(EnumType.STRING)
    private TipoCalculoScript tipo;

    private String expressao;

    private String expressaoVerdadeira;

    private String expressaoFalsa;

    // Loaded only when accessed; its validacoes and alternativas are left out of JSON.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcampodinamico", referencedColumnName = "id")
    @JsonIgnoreProperties({"validacoes", "alternativas"})
    private Campo campoDinamico;

    // For a conditional line, expressao holds the condition, and the two branch fields hold the
    // expressions for true and false.
    public static CalculoProjetoScript expressaoCondicional(String identificador, String condicao, String expressaoVerdadeira, String expressaoFalsa, Boolean obrigatoria) {

        CalculoProjetoScript linha = new CalculoProjetoScript();

        linha.tipo = TipoCalculoScript.CONDICIONAL;
        linha.identificador = identificador;
        linha.expressao = condicao;
        linha.expressaoVerdadeira = expressaoVerdadeira;
        linha.expressaoFalsa = expressaoFalsa;
        // Passing null here replaces the FALSE default with null.
        linha.obrigatorio = obrigatoria;

        return linha;
    }

    @SuppressWarnings("SameParameterValue")
    public static CalculoProjetoScript expressaoCondicional(String identificador, String condicao, String expressaoVerdadeira, String expressaoFalsa) {
        // Builds a conditional line that is not obligatory.
        return expressaoCondicional(identificador, condicao, expressaoVerdadeira, expressaoFalsa, Boolean.FALSE);
    }

    // Builds a NORMAL line; both branch fields stay null.
    public static CalculoProjetoScript expressao(String identificador, String expressao, Boolean obrigatoria) {

        CalculoProjetoScript linha = new CalculoProjetoScript();

        linha.tipo = TipoCalculoScript.NORMAL;
        linha.identificador = identificador;
        linha.expressao = expressao;
        linha.obrigatorio = obrigatoria;

        return linha;
    }

    @SuppressWarnings("SameParameterValue")
    public static CalculoProjetoScript expressao(String identificador, String expressao) {
        // Builds a NORMAL line that is not obligatory.
        return expressao(identificador, expressao, Boolean.FALSE);
    }
}
