/*
 * Carries one demolition record of a property segment between the entity and callers, with Lombok
 * generating accessors, equals, hashCode and toString. from builds a DTO from an entity and
 * toEntity builds a new entity back, both copying the same fields. Neither direction touches
 * delete or idDocumento, so those two live only on the DTO. A new DTO starts its areas at zero,
 * and toEntity turns any null area back into zero.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmentoDemolicao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class SegmentoDemolicaoDTO {
    private Long id;
    /**
     * Defaults to FALSE for a new DTO; neither mapping method reads or writes it.
     */
    private Boolean delete = Boolean.FALSE;
    private Long idDocumento;
    private Long exercicioDocumento;
    private DocumentoTipo tipoDocumento;
    private Long documento;
    private String usuario;
    /**
     * The area fields default to zero, but a setter call with null, as from makes when the entity
     * holds null, replaces that default.
     */
    private BigDecimal areaAnterior = BigDecimal.ZERO;
    private BigDecimal areaDemolicao = BigDecimal.ZERO;
    private LocalDate dataDemolicao;
    private BigDecimal areaAnteriorCoberta = BigDecimal.ZERO;
    private BigDecimal areaAnteriorDescoberta = BigDecimal.ZERO;
    private BigDecimal areaDemolicaoCoberta = BigDecimal.ZERO;
    private BigDecimal areaDemolicaoDescoberta = BigDecimal.ZERO;

    /**
     * Copies values straight from the entity with no null handling, so a null area on the entity
     * becomes null here; a null entity throws NullPointerException at the first getter.
     */
    public static SegmentoDemolicaoDTO from(CadastroImobiliarioSegmentoDemolicao entity) {
        SegmentoDemolicaoDTO dto = new SegmentoDemolicaoDTO();
        dto.setId(entity.getId());
        dto.setExercicioDocumento(entity.getExercicioDocumento());
        dto.setTipoDocumento(entity.getTipoDocumento());
        dto.setDocumento(entity.getDocumento());
        dto.setUsuario(entity.getUsuario());
        dto.setDataDemolicao(entity.getDataDemolicao());
        dto.setAreaAnterior(entity.getAreaAnterior());
        dto.setAreaDemolicao(entity.getAreaDemolicao());
        dto.setAreaAnteriorCoberta(entity.getAreaAnteriorCoberta());
        dto.setAreaAnteriorDescoberta(entity.getAreaAnteriorDescoberta());
        dto.setAreaDemolicaoCoberta(entity.getAreaDemolicaoCoberta());
        dto.setAreaDemolicaoDescoberta(entity.getAreaDemolicaoDescoberta());
        return dto;
    }

    /**
     * Returns a fresh entity on each call, passing identity and document fields through as they
     * are. Each of the six areas falls back to zero, so an areaDemolicao of null is stored as 0.
     */
    public CadastroImobiliarioSegmentoDemolicao toEntity() {
        CadastroImobiliarioSegmentoDemolicao entity = new CadastroImobiliarioSegmentoDemolicao();
        entity.setId(this.getId());
        entity.setExercicioDocumento(this.getExercicioDocumento());
        entity.setTipoDocumento(this.getTipoDocumento());
        entity.setDocumento(this.getDocumento());
        entity.setAreaAnterior(Optional.ofNullable(this.getAreaAnterior()).orElse(BigDecimal.ZERO));
        entity.setAreaDemolicao(Optional.ofNullable(this.getAreaDemolicao()).orElse(BigDecimal.ZERO));
        entity.setDataDemolicao(this.getDataDemolicao());
        entity.setAreaAnteriorCoberta(Optional.ofNullable(this.getAreaAnteriorCoberta()).orElse(BigDecimal.ZERO));
        entity.setAreaAnteriorDescoberta(Optional.ofNullable(this.getAreaAnteriorDescoberta()).orElse(BigDecimal.ZERO));
        entity.setAreaDemolicaoCoberta(Optional.ofNullable(this.getAreaDemolicaoCoberta()).orElse(BigDecimal.ZERO));
        entity.setAreaDemolicaoDescoberta(Optional.ofNullable(this.getAreaDemolicaoDescoberta()).orElse(BigDecimal.ZERO));
        entity.setUsuario(this.getUsuario());
        return entity;
    }
}
