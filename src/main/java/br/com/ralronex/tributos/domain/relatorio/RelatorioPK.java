/*
 * Composite key of a report made of module, report type and report number, embedded in the owning
 * entity. Keys can be built through the static from method, which uses the no-argument constructor
 * and setters, or through the hand-written Builder. Both paths produce the same fields. Equality
 * and hash cover all three fields, so lookups match only when module, type and number all agree.
 */
package br.com.ralronex.tributos.domain.relatorio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@EqualsAndHashCode
@NoArgsConstructor
public class RelatorioPK implements Serializable {

    private String modulo;
    @Column(name = "tiporelatorio")
    private TipoRelatorio tipoRelatorio;
    private Integer relatorio;

    /**
     * Copies the builder's fields as they are; any field never set stays null, since nothing is
     * checked here.
     */
    private RelatorioPK(Builder builder) {
        modulo = builder.modulo;
        tipoRelatorio = builder.tipoRelatorio;
        relatorio = builder.relatorio;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Gives the same key as builder().modulo(m).tipoRelatorio(t).relatorio(r).build().
     */
    public static RelatorioPK from(final String modulo, final TipoRelatorio tipoRelatorio, final Integer relatorio) {
        RelatorioPK relatorioPK = new RelatorioPK();
        relatorioPK.setModulo(modulo);
        relatorioPK.setTipoRelatorio(tipoRelatorio);
        relatorioPK.setRelatorio(relatorio);
        return relatorioPK;
    }

    public static class Builder {

        private String modulo;
        private TipoRelatorio tipoRelatorio;
        private Integer relatorio;

        public Builder modulo(String modulo) {
            this.modulo = modulo;
            return this;
        }

        public Builder tipoRelatorio(TipoRelatorio tipoRelatorio) {
            this.tipoRelatorio = tipoRelatorio;
            return this;
        }

        public Builder relatorio(Integer relatorio) {
            this.relatorio = relatorio;
            return this;
        }

        public RelatorioPK build() {
            return new RelatorioPK(this);
        }
    }

}
