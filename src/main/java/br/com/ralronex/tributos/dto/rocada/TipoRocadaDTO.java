/*
 * Carries a TipoRocada between layers as a flat object. from copies an entity into a new DTO and
 * splits its composite key into the id, entidade and exercicio fields; toEntity builds a fresh key
 * and entity from those fields. Lombok generates the accessors that both methods call.
 */
package br.com.ralronex.tributos.dto.rocada;

import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.rocada.TipoRocada;
import br.com.ralronex.tributos.domain.rocada.TipoRocadaId;
import br.com.ralronex.tributos.enums.rocada.TipoUnidadeMedidaRocada;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TipoRocadaDTO {

    /**
     * These three fields together mirror TipoRocadaId, and toEntity puts all three back into a new
     * key.
     */
    private Long id;
    private Long entidade;
    private Long exercicio;
    private String descricao;
    private Boolean padrao;
    private Boolean ativo;
    private TipoUnidadeMedidaRocada tipoUnidade;
    private Divida dividaTerrenoVazio;
    private Tributo tributoTerrenoVazio;
    private Divida dividaTerrenoConstruido;
    private Tributo tributoTerrenoConstruido;
    private BigDecimal valorUnitario;
    private Long prazoPagamento;

    public static TipoRocadaDTO from(TipoRocada tipoRocada) {
        TipoRocadaDTO dto = new TipoRocadaDTO();

        // The entity and its id must be non-null, because getId() is dereferenced before any field
        // is copied; a null at either point throws NullPointerException.
        dto.setId(tipoRocada.getId().getId());
        dto.setEntidade(tipoRocada.getId().getEntidade());
        dto.setExercicio(tipoRocada.getId().getExercicio());

        dto.setDescricao(tipoRocada.getDescricao());
        dto.setPadrao(tipoRocada.getPadrao());
        dto.setAtivo(tipoRocada.getAtivo());
        dto.setTipoUnidade(tipoRocada.getTipoUnidade());
        // The Divida and Tributo objects are stored exactly as the entity returns them, without
        // being turned into DTOs.
        dto.setDividaTerrenoVazio(tipoRocada.getDividaTerrenoVazio());
        dto.setTributoTerrenoVazio(tipoRocada.getTributoTerrenoVazio());
        dto.setDividaTerrenoConstruido(tipoRocada.getDividaTerrenoConstruido());
        dto.setTributoTerrenoConstruido(tipoRocada.getTributoTerrenoConstruido());
        dto.setValorUnitario(tipoRocada.getValorUnitario());
        dto.setPrazoPagamento(tipoRocada.getPrazoPagamento());

        return dto;
    }

    /**
     * A key object is always created, even when the fields are null, so a DTO without key values
     * yields an entity whose key parts are null rather than one with a null key.
     */
    public TipoRocada toEntity() {
        TipoRocadaId tipoRocadaId = new TipoRocadaId();
        tipoRocadaId.setId(this.id);
        tipoRocadaId.setEntidade(this.entidade);
        tipoRocadaId.setExercicio(this.exercicio);

        TipoRocada entity = new TipoRocada();
        entity.setId(tipoRocadaId);

        entity.setDescricao(this.descricao);
        entity.setPadrao(this.padrao);
        entity.setAtivo(this.ativo);
        entity.setTipoUnidade(this.tipoUnidade);
        entity.setDividaTerrenoVazio(this.dividaTerrenoVazio);
        entity.setTributoTerrenoVazio(this.tributoTerrenoVazio);
        entity.setDividaTerrenoConstruido(this.dividaTerrenoConstruido);
        entity.setTributoTerrenoConstruido(this.tributoTerrenoConstruido);
        entity.setValorUnitario(this.valorUnitario);
        entity.setPrazoPagamento(this.prazoPagamento);

        return entity;
    }
}
