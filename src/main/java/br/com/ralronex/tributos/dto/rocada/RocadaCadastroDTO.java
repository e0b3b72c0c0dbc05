/*
 * Converts a RocadaCadastro entity to a flat transfer object and back. from copies the composite
 * key parts, areas, date, terrain and document data, type and quantity, and flattens the linked
 * debit and boleto into small maps. toEntity rebuilds the composite key and a type record from the
 * same five key fields.
 */
package br.com.ralronex.tributos.dto.rocada;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastro;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroId;
import br.com.ralronex.tributos.dto.CadastroGeralResponseDTO;
import br.com.ralronex.tributos.enums.rocada.TipoTerrenoRocada;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;

@Data
public class RocadaCadastroDTO {
    /**
     * rocada, entidade, exercicio, tipoCadastro and cadastroGeral mirror the parts of
     * RocadaCadastroId, and toEntity reuses them for both the key and the type record.
     */
    private Long rocada;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private BigDecimal areaLote;
    private BigDecimal areaRocada;
    private LocalDate dataRocada;
    private TipoTerrenoRocada tipoTerreno;
    private Long tipoDocumento;
    private Long documento;
    private BigDecimal areaPasseio;
    private BigDecimal quantidadeTipoRocada;
    private CadastroGeralResponseDTO cadastro;
    private Distrito distrito;
    private Setor zona;
    private SetorQuadra quadra;
    private String lote;
    private TipoRocadaDTO tipoRocada;
    /**
     * Filled from the debit's total in from and never read by toEntity.
     */
    private BigDecimal valorTotal;
    /**
     * Null when the entity has no debit or boleto; otherwise a map with fixed keys.
     */
    @Nullable
    private Map<String, Object> debito;
    @Nullable
    private Map<String, Object> boleto;

    public static RocadaCadastroDTO from(final RocadaCadastro rocadaCadastro) {
        final var dto = new RocadaCadastroDTO();

        // Key parts are copied only when the id exists; a null part leaves the field null either
        // way.
        if (rocadaCadastro.getId() != null) {
            Optional.ofNullable(rocadaCadastro.getId().getRocada()).ifPresent(dto::setRocada);
            Optional.ofNullable(rocadaCadastro.getId().getEntidade()).ifPresent(dto::setEntidade);
            Optional.ofNullable(rocadaCadastro.getId().getExercicio()).ifPresent(dto::setExercicio);
            Optional.ofNullable(rocadaCadastro.getId().getTipoCadastro()).ifPresent(dto::setTipoCadastro);
            Optional.ofNullable(rocadaCadastro.getId().getCadastroGeral()).ifPresent(dto::setCadastroGeral);
        }
        dto.setAreaLote(rocadaCadastro.getAreaLote());
        dto.setAreaRocada(rocadaCadastro.getAreaRocada());
        dto.setDataRocada(rocadaCadastro.getDataRocada());
        dto.setTipoTerreno(rocadaCadastro.getTipoTerreno());
        dto.setTipoDocumento(rocadaCadastro.getTipoDocumento());
        dto.setDocumento(rocadaCadastro.getDocumento());
        dto.setAreaPasseio(rocadaCadastro.getAreaPasseio());
        dto.setDebito(createDebito(rocadaCadastro.getDebito()));
        dto.setBoleto(createBoleto(rocadaCadastro.getBoleto()));

        // Without a debit, valorTotal stays null.
        Optional.ofNullable(rocadaCadastro.getDebito())
                .ifPresent(debito -> dto.setValorTotal(debito.getValorTotalDebito()));

        // Without a tipo, quantity and tipoRocada stay null; with a tipo but no tipoRocada, only
        // the quantity is set.
        if (rocadaCadastro.getTipo() != null) {
            dto.setQuantidadeTipoRocada(rocadaCadastro.getTipo().getQuantidade());
            Optional.ofNullable(rocadaCadastro.getTipo().getTipoRocada())
                    .ifPresent(tipoRocada -> dto.setTipoRocada(TipoRocadaDTO.from(tipoRocada)));
        }

        dto.setCadastro(CadastroGeralResponseDTO.from(rocadaCadastro.getCadastro()));

        return dto;
    }

    /**
     * debito, boleto, valorTotal and cadastro are not carried back, so from followed by toEntity
     * drops them.
     */
    public RocadaCadastro toEntity() {
        final RocadaCadastroId rocadaCadastroId = new RocadaCadastroId();
        rocadaCadastroId.setRocada(this.rocada);
        rocadaCadastroId.setEntidade(this.entidade);
        rocadaCadastroId.setExercicio(this.exercicio);
        rocadaCadastroId.setTipoCadastro(this.tipoCadastro);
        rocadaCadastroId.setCadastroGeral(this.cadastroGeral);

        final var entity = new RocadaCadastro();
        entity.setId(rocadaCadastroId);
        entity.setAreaLote(this.areaLote);
        entity.setAreaRocada(this.areaRocada);
        entity.setDataRocada(this.dataRocada);
        entity.setTipoTerreno(this.tipoTerreno);
        entity.setTipoDocumento(this.tipoDocumento);
        entity.setDocumento(this.documento);
        entity.setAreaPasseio(this.areaPasseio);

        // The type record is always built from the same key values; a null tipoRocada passes a
        // null id rather than skipping the record.
        entity.setTipo(new RocadaCadastroTipoDTO(
                this.rocada,
                this.entidade,
                this.exercicio,
                this.tipoCadastro,
                this.cadastroGeral,
                Objects.nonNull(this.tipoRocada) ? this.tipoRocada.getId() : null,
                this.quantidadeTipoRocada
        ).toEntity());

        return entity;
    }

    /**
     * Map.of returns an unmodifiable map and throws NullPointerException if any of the four values
     * is null.
     */
    private static Map<String, Object> createDebito(final Debito entity) {
        if (entity == null)
            return null;
        return Map.of(
                "id", entity.getId(),
                "exercicio", entity.getExercicio(),
                "guiaRecolhimento", entity.getGuiaRecolhimento(),
                "subDivida", entity.getSubDivida()
        );
    }

    /**
     * The "exercicio" key holds getExercicioBloqueto, not the debit's exercise; Map.of rejects
     * null values here too.
     */
    private static Map<String, Object> createBoleto(final Bloqueto entity) {
        if (entity == null)
            return null;
        return Map.of(
                "id", entity.getId(),
                "bloqueto", entity.getBloqueto(),
                "exercicio", entity.getExercicioBloqueto()
        );
    }
}
