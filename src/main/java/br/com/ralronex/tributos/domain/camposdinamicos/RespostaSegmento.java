/*
 * Persists a Resposta tied to one CadastroImobiliarioSegmento through the required referencia
 * column. Envers audits it with the Resposta superclass fields; merge overwrites content from
 * another answer, and copy builds an unsaved duplicate.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;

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

@Entity(name = "respostasegmento")
@Audited
@AuditOverride(forClass = Resposta.class)
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class RespostaSegmento extends Resposta {

    /**
     * Without a fetch setting, JPA loads this many-to-one link eagerly, unlike the lazy links of
     * the sibling answer types.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "referencia", nullable = false)
    @NotNull
    private CadastroImobiliarioSegmento segmento;

    /**
     * Overwrites campo, segmento, valor and alternativa from the argument, leaving the id
     * unchanged.
     */
    public void merge(RespostaSegmento respostaSegmento) {
        setCampo(respostaSegmento.getCampo());
        setSegmento(respostaSegmento.getSegmento());
        setValor(respostaSegmento.getValor());
        setAlternativa(respostaSegmento.getAlternativa());
    }

    /**
     * Builds a new instance with every readable property except id, so the segment link is kept;
     * the copy is shallow, and the duplicate shares the same segment and other referenced objects.
     */
    public RespostaSegmento copy() {
        RespostaSegmento respostaSegmento = new RespostaSegmento();
        BeanUtils.copyProperties(this, respostaSegmento, "id");

        return respostaSegmento;
    }

}
