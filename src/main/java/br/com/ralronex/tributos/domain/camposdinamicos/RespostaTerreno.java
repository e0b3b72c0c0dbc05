/*
 * Persists a Resposta tied to one CadastroImobiliario through the required referencia column,
 * fetched lazily. Envers audits it along with the Resposta fields; merge overwrites content from
 * another answer, and copy makes a duplicate detached from both id and register.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;
import org.springframework.beans.BeanUtils;

@Entity(name = "respostaterreno")
@Audited
@AuditOverride(forClass = Resposta.class)
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class RespostaTerreno extends Resposta {

    /**
     * Required by validation and by the column, so a copy cannot be saved until this is set.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "referencia", nullable = false)
    @NotNull
    private CadastroImobiliario cadastroImobiliario;

    /**
     * Takes campo, register, valor and alternativa from the argument; the id is left as it was.
     */
    public void merge(RespostaTerreno respostaTerreno) {
        setCampo(respostaTerreno.getCampo());
        setCadastroImobiliario(respostaTerreno.getCadastroImobiliario());
        setValor(respostaTerreno.getValor());
        setAlternativa(respostaTerreno.getAlternativa());
    }

    /**
     * Copies every readable property but id and cadastroImobiliario, so the result has a null
     * register and must be attached to one before it is persisted. Other references are shared,
     * not cloned.
     */
    public RespostaTerreno copy() {
        RespostaTerreno respostaTerreno = new RespostaTerreno();
        BeanUtils.copyProperties(this, respostaTerreno, "id", "cadastroImobiliario");

        return respostaTerreno;
    }

}
