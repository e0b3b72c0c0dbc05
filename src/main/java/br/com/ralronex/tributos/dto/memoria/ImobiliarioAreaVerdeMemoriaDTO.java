/*
 * Carries one green-area record between its persistence entity and other layers, flattening the
 * entity's composite key into four plain fields. from copies an entity into a new DTO, and
 * toEntity builds a fresh entity and key from the DTO's fields, so the two methods are
 * field-by-field inverses.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.TipoAreaVerde;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioAreaVerdeMemoria;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioAreaVerdeMemoriaId;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImobiliarioAreaVerdeMemoriaDTO {

    private Long id;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long sequencia;

    /**
     * These defaults only hold for DTOs built directly, since from overwrites them with the
     * entity's values, including nulls.
     */
    private Boolean consideraParaCalculo = Boolean.FALSE;

    private TipoAreaVerde tipoAreaVerde;

    private BigDecimal area = BigDecimal.ZERO;

    private BigDecimal valor = BigDecimal.ZERO;

    public static ImobiliarioAreaVerdeMemoriaDTO from(ImobiliarioAreaVerdeMemoria entity) {
        ImobiliarioAreaVerdeMemoriaDTO dto = new ImobiliarioAreaVerdeMemoriaDTO();
        // The DTO's id holds only the idMemoriaCadastro part of the composite key; the other three
        // key parts get their own fields.
        dto.setId(entity.getId().getIdMemoriaCadastro());
        dto.setTipoCadastro(entity.getId().getTipoCadastro());
        dto.setCadastroGeral(entity.getId().getCadastroGeral());
        dto.setSequencia(entity.getId().getSequencia());
        dto.setConsideraParaCalculo(entity.getConsideraParaCalculo());
        dto.setTipoAreaVerde(entity.getTipoAreaVerde());
        dto.setArea(entity.getArea());
        dto.setValor(entity.getValor());
        return dto;
    }

    public ImobiliarioAreaVerdeMemoria toEntity() {
        // A new key object is built on each call, so the returned entity never shares its key with
        // an earlier one, and null DTO fields pass into the key unchanged.
        ImobiliarioAreaVerdeMemoriaId imobiliarioAreaVerdeMemoriaId = new ImobiliarioAreaVerdeMemoriaId();
        imobiliarioAreaVerdeMemoriaId.setIdMemoriaCadastro(this.getId());
        imobiliarioAreaVerdeMemoriaId.setTipoCadastro(this.getTipoCadastro());
        imobiliarioAreaVerdeMemoriaId.setCadastroGeral(this.getCadastroGeral());
        imobiliarioAreaVerdeMemoriaId.setSequencia(this.getSequencia());

        ImobiliarioAreaVerdeMemoria entity = new ImobiliarioAreaVerdeMemoria();
        entity.setId(imobiliarioAreaVerdeMemoriaId);
        entity.setConsideraParaCalculo(this.getConsideraParaCalculo());
        entity.setTipoAreaVerde(this.getTipoAreaVerde());
        entity.setArea(this.getArea());
        entity.setValor(this.getValor());
        return entity;
    }

}
