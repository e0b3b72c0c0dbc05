/*
 * Maps a street frontage to a summary object and back. from() copies the frontage's id and street
 * and flattens the district, sector and block codes plus the sector-block id. It takes the land
 * values from the current year's principal yearly record and adds the street stretch when there is
 * one. toEntity() goes the other way, but rebuilds only the id, the street and a sector-block
 * holding just its id.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.LogradouroTestadaExercicio;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.LogradouroTrechoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LogradouroTestadaResumoDTO {

    private Long id;

    private LogradouroDTO logradouro;

    private String distrito;

    private String setor;

    private String quadra;

    /**
     * This id is what toEntity() uses to rebuild the sector-block reference.
     */
    private Long idSetorQuadra;

    private BigDecimal valorTerreno = BigDecimal.ZERO;

    private BigDecimal valorTerrenoITBI = BigDecimal.ZERO;

    private LogradouroTrechoDTO logradouroTrecho;

    public static LogradouroTestadaResumoDTO from(LogradouroTestada entity) {
        LogradouroTestadaResumoDTO dto = new LogradouroTestadaResumoDTO();
        dto.setId(entity.getId());
        dto.setLogradouro(LogradouroDTO.from(entity.getLogradouro()));
        dto.setDistrito(Optional.ofNullable(entity.getSetorQuadra()).map(SetorQuadra::getSetor).map(Setor::getDistrito).map(Distrito::getDistrito).orElse(null));
        dto.setSetor(Optional.ofNullable(entity.getSetorQuadra()).map(SetorQuadra::getSetor).map(Setor::getSetor).orElse(null));
        dto.setQuadra(Optional.ofNullable(entity.getSetorQuadra()).map(SetorQuadra::getQuadra).orElse(null));
        dto.setIdSetorQuadra(Optional.ofNullable(entity.getSetorQuadra()).map(SetorQuadra::getId).orElse(null));

        // The year is cast to long so that equals() compares a Long with a Long; as an Integer it
        // would never match. For example, in 2025 only records with exercise 2025 and principal
        // set count, and the first of them wins. If none match, both values stay zero.
        entity.getLogradouroTestadaExercicios().stream()
                .filter(e -> e.getExercicio().equals((long) LocalDate.now().getYear()))
                .filter(LogradouroTestadaExercicio::getPrincipal)
                .findFirst()
                .ifPresent(item -> {
                    dto.setValorTerreno(item.getValorTerreno());
                    dto.setValorTerrenoITBI(item.getValorTerrenoITBI());
                });

        // When the frontage has no street stretch, the field stays null.
        Optional.ofNullable(entity.getLogradouroTrecho()).map(LogradouroTrechoDTO::from).ifPresent(dto::setLogradouroTrecho);

        return dto;
    }

    /**
     * Only the id, the street and the sector-block id are copied back. The land values and the
     * street stretch are dropped, and getLogradouro() must be non-null.
     */
    public LogradouroTestada toEntity() {
        // A sector-block is attached even when idSetorQuadra is null, in which case it holds a
        // null id.
        SetorQuadra setorQuadra = new SetorQuadra();
        setorQuadra.setId(idSetorQuadra);
        LogradouroTestada entity = new LogradouroTestada();
        entity.setId(getId());
        entity.setLogradouro(getLogradouro().toEntity());
        entity.setSetorQuadra(setorQuadra);
        return entity;
    }
}
