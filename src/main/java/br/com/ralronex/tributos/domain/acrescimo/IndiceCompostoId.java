/*
 * Composite key that links a FormaCorrecao to one IndiceCorrecao, with both loaded lazily. JSON
 * output hides the FormaCorrecao and writes the index without its valores list. @IgnoreSizeOf
 * keeps both references out of Ehcache size measurement.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.FormaCorrecao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

import org.ehcache.sizeof.annotations.IgnoreSizeOf;

@Data
@Embeddable
public class IndiceCompostoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "formacorrecao")
    @JsonIgnore
    @MetaModelIgnore
    @IgnoreSizeOf
    private FormaCorrecao formaCorrecao;

    /**
     * Dropping valores keeps the JSON for one composite entry from carrying every stored value of
     * the index.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "indicecorrecao")
    @JsonIgnoreProperties("valores")
    @IgnoreSizeOf
    private IndiceCorrecao indiceCorrecao;

}
