/*
 * Maps a MelhoriaEditalObra to and from a flat DTO. The obra's key holds its parent edital plus
 * exercicioIntervencao and intervencao. from reads the edital key parts through the obra's id, and
 * takes descricao and valor from the linked ObraIntervencao when there is one. toEntity rebuilds
 * the key around a new MelhoriaEdital that carries only its id.
 */
package br.com.ralronex.tributos.dto.contribuicaomelhoria;

import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEditalObra;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.ObraIntervencao;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalObraId;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

@Data
public class MelhoriaObraDTO {
    private Long entidade;
    private Long exercicio;
    private Long numeroEdital;
    private Long exercicioIntervencao;
    private Long intervencao;
    private String descricao;
    private BigDecimal valor;
    private BigDecimal valorContribuicao;
    private BigDecimal areaPavimentada;

    public static MelhoriaObraDTO from(MelhoriaEditalObra obra) {
        MelhoriaObraDTO dto = new MelhoriaObraDTO();

        dto.setEntidade(obra.getId().getMelhoriaEdital().getId().getEntidade());
        dto.setExercicio(obra.getId().getMelhoriaEdital().getId().getExercicio());
        dto.setNumeroEdital(obra.getId().getMelhoriaEdital().getId().getNumeroEdital());
        dto.setExercicioIntervencao(obra.getId().getExercicioIntervencao());
        dto.setIntervencao(obra.getId().getIntervencao());
        // If the obra has no ObraIntervencao, descricao and valor become null instead of throwing.
        dto.setDescricao(Optional.ofNullable(obra.getObraIntervencao())
                .map(ObraIntervencao::getNome).orElse(null));
        dto.setValor(Optional.ofNullable(obra.getObraIntervencao())
                .map(ObraIntervencao::getValorTotal).orElse(null));
        dto.setValorContribuicao(obra.getValorContribuicao());
        dto.setAreaPavimentada(obra.getAreaPavimentada());

        return dto;
    }

    /**
     * exercicio and numeroEdital come from the caller, while entidade comes from this DTO.
     * descricao and valor are not copied to the entity.
     */
    public MelhoriaEditalObra toEntity(Long exercicio, Long numeroEdital) {
        MelhoriaEditalId melhoriaId = new MelhoriaEditalId();
        MelhoriaEdital melhoria = new MelhoriaEdital();
        MelhoriaEditalObraId obraId = new MelhoriaEditalObraId();
        MelhoriaEditalObra obra = new MelhoriaEditalObra();

        melhoriaId.setEntidade(entidade);
        melhoriaId.setExercicio(exercicio);
        melhoriaId.setNumeroEdital(numeroEdital);
        melhoria.setId(melhoriaId);

        // The parent edital is a fresh object holding only its key, which is all
        // MelhoriaEditalObraId needs to identify it.
        obraId.setMelhoriaEdital(melhoria);
        obraId.setIntervencao(intervencao);
        obraId.setExercicioIntervencao(exercicioIntervencao);

        obra.setId(obraId);
        obra.setValorContribuicao(valorContribuicao);
        obra.setAreaPavimentada(areaPavimentada);

        return obra;
    }
}
