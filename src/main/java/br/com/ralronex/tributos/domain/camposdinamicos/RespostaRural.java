/*
 * Persists a Resposta tied to one CadastroRural through the required referencia column, fetched
 * lazily. Envers audits it along with the Resposta superclass fields, and merge overwrites its
 * content from another rural answer.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.rural.CadastroRural;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;

@Entity(name = "respostarural")
@Audited
@AuditOverride(forClass = Resposta.class)
@Data
@EqualsAndHashCode(callSuper = true)
public class RespostaRural extends Resposta {

    /**
     * Hidden from JSON and the metamodel; it must be set before saving, since both validation and
     * the column forbid null.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "referencia", nullable = false)
    @NotNull
    private CadastroRural cadastroRural;

    /**
     * Takes campo, register, valor and alternativa from the argument; the id is not touched.
     */
    public void merge(RespostaRural respostaRural) {
        setCampo(respostaRural.getCampo());
        setCadastroRural(respostaRural.getCadastroRural());
        setValor(respostaRural.getValor());
        setAlternativa(respostaRural.getAlternativa());
    }

}
