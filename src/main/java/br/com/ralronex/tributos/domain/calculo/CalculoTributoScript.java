/*
 * Persists one line of a tribute's calculation script, with an identifier, an expression and, for
 * conditional lines, true and false branch expressions. The static factories build either a NORMAL
 * line, which has only an expression, or a CONDICIONAL line, which also has both branches. They
 * set only the type, identifier, expressions and mandatory flag. The caller must still set ordem,
 * the parent CalculoTributo and any campoDinamico before saving. getTributo reads the tribute name
 * through the parent link and falls back to an empty string when there is no parent.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Optional;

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

@Table(name = "calculotributoscript")
@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = { "id", "ordem", "identificador", "expressao", "expressaoVerdadeira", "expressaoFalsa" })
public class CalculoTributoScript implements EloEntity<Long>, Serializable, CalculoScriptBase {
    @Id
    @EloSequence(sequenceName = "SEQ_CALCULOTRIBUTOSCRIPT", applyOnMerge = true)
    private Long id;

    // This side owns the foreign key to the parent config. It is hidden from JSON so that
    // serializing a config does not loop back into it through its lines.
    @ManyToOne
    @JoinColumn(name = "IDCALCULOTRIBUTO")
    @JsonIgnore
    @MetaModelIgnore
    private CalculoTributo calculoTributo;

    private Long ordem;

    private String identificador;

    private Boolean obrigatorio = Boolean.FALSE;

    @Enumerated(EnumType.STRING)
    private TipoCalculoScript tipo;

    private String expressao;

    private String expressaoVerdadeira;

    private String expressaoFalsa;

    // Fetched lazily, so the linked field loads on first access rather than with the line. Its
    // validacoes and alternativas are left out of JSON.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcampodinamico", referencedColumnName = "id")
    @JsonIgnoreProperties({ "validacoes", "alternativas" })
    private Campo campoDinamico;

    // Returns an empty string, not null, when the parent config or its Tributo is missing. Because
    // it is a public getter, Jackson exposes it as a tributo property even though calculoTributo
    // itself is ignored.
    public String getTributo() {
        return Optional.ofNullable(calculoTributo)
                .map(CalculoTributo::getTributo)
                .map(Tributo::getTributo)
                .orElse("");
    }

    // A conditional line keeps its condition in expressao, the value used when the condition holds
    // in expressaoVerdadeira, and the other case in expressaoFalsa. The obrigatoria argument
    // replaces the FALSE default as given, including null.
    public static CalculoTributoScript expressaoCondicional(String identificador, String condicao,
                                                            String expressaoVerdadeira, String expressaoFalsa,
                                                            Boolean obrigatoria) {
        CalculoTributoScript linha = new CalculoTributoScript();
        linha.tipo = TipoCalculoScript.CONDICIONAL;
        linha.identificador = identificador;
        linha.expressao = condicao;
        linha.expressaoVerdadeira = expressaoVerdadeira;
        linha.expressaoFalsa = expressaoFalsa;
        linha.obrigatorio = obrigatoria;
        return linha;
    }

    // Same as the five-argument form, with the mandatory flag set to FALSE.
    public static CalculoTributoScript expressaoCondicional(String identificador, String condicao,
                                                            String expressaoVerdadeira, String expressaoFalsa) {
        return CalculoTributoScript.expressaoCondicional(identificador, condicao, expressaoVerdadeira, expressaoFalsa, Boolean.FALSE);
    }

    public static CalculoTributoScript expressao(String identificador, String expressao, Boolean obrigatoria) {
        CalculoTributoScript linha = new CalculoTributoScript();
        linha.tipo = TipoCalculoScript.NORMAL;
        linha.identificador = identificador;
        linha.expressao = expressao;
        linha.obrigatorio = obrigatoria;
        return linha;
    }

    public static CalculoTributoScript expressao(String identificador, String expressao) {
        return CalculoTributoScript.expressao(identificador, expressao, Boolean.FALSE);
    }
}
