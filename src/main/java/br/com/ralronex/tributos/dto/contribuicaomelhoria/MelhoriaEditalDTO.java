/*
 * Converts between the MelhoriaEdital entity and a flat DTO whose composite key, divida reference
 * and grupo vencimento are plain Long fields. fromWithoutLists copies the scalar values, and from
 * builds on it, adding the obras mapped through MelhoriaObraDTO.from. toEntity goes the other way.
 * It rebuilds the key and the related Divida and DividaGrupoVencimento objects from the same
 * entidade and exercicio, then converts each obra with this edital's exercicio and numeroEdital.
 */
package br.com.ralronex.tributos.dto.contribuicaomelhoria;

import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoId;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class MelhoriaEditalDTO {
    private Long entidade;
    private Long exercicio;
    private Long numeroEdital;
    private Long numeroTce;
    private LocalDate dataInclusao;
    private Long idDivida;
    private Long divida;
    private Long grupoVencimento;

    /**
     * Starts as an empty list, so results of fromWithoutLists, and DTOs whose obras were never
     * set, still stream cleanly in toEntity.
     */
    private List<MelhoriaObraDTO> obras = new ArrayList<>();

    /**
     * Reads through getId(), getDivida() and getGrupoVencimento() with no null checks, so the
     * entity must have all three set. obras is left as the empty list.
     */
    public static MelhoriaEditalDTO fromWithoutLists(MelhoriaEdital melhoriaEdital) {
        MelhoriaEditalDTO dto = new MelhoriaEditalDTO();

        dto.setEntidade(melhoriaEdital.getId().getEntidade());
        dto.setNumeroEdital(melhoriaEdital.getId().getNumeroEdital());
        dto.setExercicio(melhoriaEdital.getId().getExercicio());
        dto.setNumeroTce(melhoriaEdital.getNumeroEditalTce());
        dto.setDataInclusao(melhoriaEdital.getDataInclusao());
        // idDivida and divida both come from the same Divida object: one is its id, the other its
        // divida number.
        dto.setIdDivida(melhoriaEdital.getDivida().getId());
        dto.setDivida(melhoriaEdital.getDivida().getDivida());
        dto.setGrupoVencimento(melhoriaEdital.getGrupoVencimento().getGrupoVencimento());

        return dto;
    }

    public static MelhoriaEditalDTO from(MelhoriaEdital melhoriaEdital) {
        MelhoriaEditalDTO dto = MelhoriaEditalDTO.fromWithoutLists(melhoriaEdital);
        dto.setObras(melhoriaEdital.getObras().stream().map(MelhoriaObraDTO::from).collect(Collectors.toList()));
        return dto;
    }

    /**
     * Every object here is newly created and holds only the values copied from this DTO. Divida
     * and DividaGrupoVencimento carry nothing beyond their key fields.
     */
    public MelhoriaEdital toEntity() {
        MelhoriaEditalId id = new MelhoriaEditalId();
        Divida dividaObj = new Divida();
        DividaGrupoVencimentoId grupoVenciemntoId = new DividaGrupoVencimentoId();
        DividaGrupoVencimento grupoVencimentoObj = new DividaGrupoVencimento();
        MelhoriaEdital entity = new MelhoriaEdital();

        id.setEntidade(entidade);
        id.setNumeroEdital(numeroEdital);
        id.setExercicio(exercicio);

        dividaObj.setId(idDivida);
        dividaObj.setEntidade(entidade);
        dividaObj.setExercicio(exercicio);
        dividaObj.setDivida(divida);

        // The grupo vencimento key repeats entidade, exercicio and divida, so it matches the
        // Divida built above.
        grupoVenciemntoId.setEntidade(entidade);
        grupoVenciemntoId.setExercicio(exercicio);
        grupoVenciemntoId.setDivida(divida);
        grupoVenciemntoId.setGrupoVencimento(grupoVencimento);

        grupoVencimentoObj.setId(grupoVenciemntoId);

        entity.setId(id);
        entity.setNumeroEditalTce(numeroTce);
        entity.setDataInclusao(dataInclusao);
        entity.setDivida(dividaObj);
        entity.setGrupoVencimento(grupoVencimentoObj);
        // Each obra receives this edital's exercicio and numeroEdital, so those two fields on the
        // obra DTOs are ignored. Only the obra's own entidade goes into the edital key.
        entity.setObras(obras.stream().map(o -> o.toEntity(exercicio, numeroEdital)).collect(Collectors.toList()));

        return entity;
    }
}
