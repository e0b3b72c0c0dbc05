/*
 * Flattens one yearly record of a street frontage into a summary object for the property register.
 * The static from() reads the record and its frontage, then copies the year, the frontage id, the
 * street, the face of the block and the four land and street values. It also pulls the district,
 * sector and block codes out of the frontage's sector-block link. Lombok generates the getters,
 * setters and no-argument constructor that from() relies on.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.LogradouroTestadaExercicio;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.dto.LogradouroDTO;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LogradouroTestadaExercicioResumoDTO {

    private Long id;

    private Long logradouroTestadaId;

    private Long exercicio;

    private String distrito;

    private String setor;

    private String quadra;

    private String faceQuadra;

    private SetorQuadra setorQuadra;

    private Quadricula quadricula;

    private LogradouroDTO logradouro;

    /**
     * The zero defaults stay only when an instance is filled by hand; from() overwrites all four
     * values with whatever the entity returns.
     */
    private BigDecimal valorTerrenoIPTU = BigDecimal.ZERO;

    private BigDecimal valorTerrenoITBI = BigDecimal.ZERO;

    private BigDecimal outrosValores = BigDecimal.ZERO;

    private BigDecimal larguraRua = BigDecimal.ZERO;

    public static LogradouroTestadaExercicioResumoDTO from(LogradouroTestadaExercicio entity) {
        LogradouroTestadaExercicioResumoDTO dto = new LogradouroTestadaExercicioResumoDTO();
        dto.setId(entity.getId());
        dto.setExercicio(entity.getExercicio());
        // The frontage is dereferenced with no null check, so from() needs an entity whose
        // frontage is set.
        dto.setLogradouroTestadaId(entity.getLogradouroTestada().getId());
        dto.setLogradouro(LogradouroDTO.from(entity.getLogradouroTestada().getLogradouro()));
        // Each step of the Optional chain turns a missing sector-block, sector or district into
        // null, so the district code comes out null instead of throwing.
        dto.setDistrito(Optional.ofNullable(entity.getLogradouroTestada().getSetorQuadra()).map(SetorQuadra::getSetor).map(Setor::getDistrito).map(Distrito::getDistrito).orElse(null));
        dto.setSetor(Optional.ofNullable(entity.getLogradouroTestada().getSetorQuadra()).map(SetorQuadra::getSetor).map(Setor::getSetor).orElse(null));
        dto.setQuadra(Optional.ofNullable(entity.getLogradouroTestada().getSetorQuadra()).map(SetorQuadra::getQuadra).orElse(null));
        dto.setFaceQuadra(entity.getLogradouroTestada().getFaceQuadra());
        // The sector-block entity is kept as is, alongside the codes that were flattened out of
        // it.
        dto.setSetorQuadra(entity.getLogradouroTestada().getSetorQuadra());
        // The IPTU land value comes from the entity's plain getValorTerreno().
        dto.setValorTerrenoIPTU(entity.getValorTerreno());
        dto.setValorTerrenoITBI(entity.getValorTerrenoITBI());
        dto.setOutrosValores(entity.getValorTerrenoOutro());
        dto.setLarguraRua(entity.getLarguraRua());
        return dto;
    }
}
