/*
 * Maps one owner entry of an ITBI record, keyed by the composite ProprietarioItbiId, with its link
 * code, principal flag and two percentages. Instances are built from a DTO and compared only by
 * id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.tributos.dto.itbi.ProprietarioItbiDTO;

import java.math.BigDecimal;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@NoArgsConstructor
@Table(name = "TRIBPROPRIETARIOITBI")
public class ProprietarioItbi {

    @EmbeddedId
    private ProprietarioItbiId id;

    private Long vinculo;

    /**
     * Stored through BooleanToStringConverter, so the column holds a string, and defaults to false
     * on new instances.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean principal = Boolean.FALSE;

    private BigDecimal percentual = BigDecimal.ZERO;

    private BigDecimal percentualVenda = BigDecimal.ZERO;

    /**
     * Copies four DTO fields and leaves id null, so the caller must set it. A null DTO value
     * overwrites the field's default.
     */
    public static ProprietarioItbi from(ProprietarioItbiDTO dto) {
        ProprietarioItbi proprietarioItbi = new ProprietarioItbi();
        proprietarioItbi.setVinculo(dto.getVinculo());
        proprietarioItbi.setPrincipal(dto.getPrincipal());
        proprietarioItbi.setPercentual(dto.getPercentual());
        proprietarioItbi.setPercentualVenda(dto.getPercentualVenda());
        return proprietarioItbi;
    }

    /**
     * Needs id to be set, or it throws NullPointerException. A null owner type yields false.
     */
    public Boolean isAtual() {
        return TipoProprietarioItbi.ATUAL.equals(id.getTipoProprietarioItbi());
    }

}
