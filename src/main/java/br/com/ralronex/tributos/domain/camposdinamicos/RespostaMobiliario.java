/*
 * Persists a Resposta tied to one CadastroMobiliario through the required referencia column, with
 * the link fetched lazily. Envers audits it together with the fields inherited from Resposta, and
 * merge overwrites its content from another answer of the same kind.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;

@Entity(name = "respostaMobiliario")
@Audited
@AuditOverride(forClass = Resposta.class)
@Data
@EqualsAndHashCode(callSuper = true)
public class RespostaMobiliario extends Resposta {

    /**
     * Left out of JSON output and the metamodel; with LAZY fetch the register is read only when
     * first accessed.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "referencia", nullable = false)
    @NotNull
    private CadastroMobiliario cadastroMobiliario;

    /**
     * Copies campo, register, valor and alternativa from the argument through the setters; no
     * other setter is called, so the id stays as it was, and a null argument throws
     * NullPointerException.
     */
    public void merge(RespostaMobiliario respostaMobiliario) {
        setCampo(respostaMobiliario.getCampo());
        setCadastroMobiliario(respostaMobiliario.getCadastroMobiliario());
        setValor(respostaMobiliario.getValor());
        setAlternativa(respostaMobiliario.getAlternativa());
    }

}
