/*
 * Carries one green-area entry between the domain entity and callers in both directions. from
 * copies id, sequence, calculation flag, type, area and value into a new DTO, and toEntity copies
 * the same six fields back into a new entity.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.TipoAreaVerde;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAreaVerde;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class CadastroImobiliarioAreaVerdeDTO {

    private Long id;
    private Long sequencia;
    /**
     * These defaults apply only to a DTO made with the no-arg constructor; from overwrites them
     * with the entity's values, nulls included.
     */
    private Boolean consideraParaCalculo = Boolean.FALSE;
    private TipoAreaVerde tipoAreaVerde;
    private BigDecimal area = BigDecimal.ZERO;
    private BigDecimal valor = BigDecimal.ZERO;

    public static CadastroImobiliarioAreaVerdeDTO from(CadastroImobiliarioAreaVerde entity) {
        CadastroImobiliarioAreaVerdeDTO dto = new CadastroImobiliarioAreaVerdeDTO();
        dto.setId(entity.getId());
        dto.setSequencia(entity.getSequencia());
        dto.setConsideraParaCalculo(entity.getConsideraParaCalculo());
        dto.setTipoAreaVerde(entity.getTipoAreaVerde());
        dto.setArea(entity.getArea());
        dto.setValor(entity.getValor());
        return dto;
    }

    /**
     * Builds a new entity on each call instead of changing a loaded one, and carries the id over
     * so the result keeps the identity of its source entry.
     */
    public CadastroImobiliarioAreaVerde toEntity() {
        CadastroImobiliarioAreaVerde entity = new CadastroImobiliarioAreaVerde();
        entity.setId(this.getId());
        entity.setSequencia(this.getSequencia());
        entity.setConsideraParaCalculo(this.getConsideraParaCalculo());
        entity.setTipoAreaVerde(this.getTipoAreaVerde());
        entity.setArea(this.getArea());
        entity.setValor(this.getValor());
        return entity;
    }
}
