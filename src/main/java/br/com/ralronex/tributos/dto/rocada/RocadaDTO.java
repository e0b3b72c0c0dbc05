/*
 * Maps a Rocada entity to a DTO that flattens its three-part key and copies its scalar fields, and
 * maps it back. The nested cadastros are converted element by element through RocadaCadastroDTO's
 * from and toEntity. The two directions differ in how they treat the list: from can skip it, while
 * toEntity always converts whatever list the DTO holds.
 */
package br.com.ralronex.tributos.dto.rocada;

import br.com.ralronex.tributos.domain.rocada.Rocada;
import br.com.ralronex.tributos.domain.rocada.RocadaId;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class RocadaDTO {

    private Long rocada;
    private Long entidade;
    private Long exercicio;
    private LocalDate dataLancamento;
    private LocalDate dataVencimento;
    private String usuario;
    private Long exercicioComunicado;
    private Long idComunicado;
    private Boolean debitoGerado;
    private String processoSei;
    /**
     * Starts as an empty list, so a DTO built without cadastros holds an empty list rather than
     * null.
     */
    private List<RocadaCadastroDTO> cadastros = new ArrayList<>();

    public static RocadaDTO from(Rocada rocada) {
        // Defaults to including the nested cadastros.
        return from(rocada, true);
    }

    public static RocadaDTO from(Rocada rocada, Boolean incluirCadastros) {
        RocadaDTO dto = new RocadaDTO();
        Optional.ofNullable(rocada.getId()).ifPresent(id -> {
            dto.setRocada(id.getRocada());
            dto.setEntidade(id.getEntidade());
            dto.setExercicio(id.getExercicio());
        });
        dto.setDataLancamento(rocada.getDataLancamento());
        dto.setDataVencimento(rocada.getDataVencimento());
        dto.setUsuario(rocada.getUsuario());
        dto.setExercicioComunicado(rocada.getExercicioComunicado());
        dto.setIdComunicado(rocada.getIdComunicado());
        dto.setDebitoGerado(rocada.getDebitoGerado());
        dto.setProcessoSei(rocada.getProcessoSei());
        // A false or null flag skips the list, leaving the initial empty list in place; a true
        // flag with a null entity list sets the field to null instead.
        if (Boolean.TRUE.equals(incluirCadastros)) {
            dto.setCadastros(Optional.ofNullable(rocada.getCadastros())
                    .map(list -> list.stream().map(RocadaCadastroDTO::from).collect(Collectors.toList()))
                    .orElse(null));
        }
        return dto;
    }

    public Rocada toEntity() {
        RocadaId rocadaId = new RocadaId();
        rocadaId.setRocada(this.rocada);
        rocadaId.setEntidade(this.entidade);
        rocadaId.setExercicio(this.exercicio);

        Rocada entity = new Rocada();
        entity.setId(rocadaId);
        entity.setDataLancamento(this.dataLancamento);
        entity.setDataVencimento(this.dataVencimento);
        entity.setUsuario(this.usuario);
        entity.setExercicioComunicado(this.exercicioComunicado);
        entity.setIdComunicado(this.idComunicado);
        entity.setDebitoGerado(this.debitoGerado);
        entity.setProcessoSei(this.processoSei);
        // A null list stays null on the entity, and an empty list yields an empty entity list, so
        // a DTO built with cadastros skipped turns back into an entity with no cadastros.
        entity.setCadastros(Optional.ofNullable(this.cadastros)
                .map(list -> list.stream().map(RocadaCadastroDTO::toEntity).collect(Collectors.toList()))
                .orElse(null));
        return entity;
    }
}
