/*
 * Maps a registration snapshot entity to a flat DTO, with two entry points. One starts from the
 * property-level snapshot and also fills the nested imobiliario DTO. The other starts from the
 * snapshot alone and leaves imobiliario null.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.memoria.CadastroImobiliarioMemoria;
import br.com.ralronex.tributos.domain.memoria.MemoriaCadastro;

import java.time.LocalDate;

import lombok.Data;

@Data
public class MemoriaCadastroDTO {

    private Long id;
    private Long exercicio;
    private String descricao;
    private LocalDate dataMemoria;
    private String tipo;

    private CadastroImobiliarioMemoriaDTO imobiliario;

    public static MemoriaCadastroDTO from(CadastroImobiliarioMemoria cadastroImobiliarioMemoria) {
        // The common fields come from the parent MemoriaCadastro, reached through the property
        // snapshot.
        MemoriaCadastro entity = cadastroImobiliarioMemoria.getMemoriaCadastro();
        MemoriaCadastroDTO dto = new MemoriaCadastroDTO();
        dto.setId(entity.getId());
        dto.setExercicio(entity.getExercicio());
        dto.setDescricao(entity.getDescricao());
        dto.setDataMemoria(entity.getDataMemoria());
        // tipo is exposed as its description text, so entity.getTipo() must not be null.
        dto.setTipo(entity.getTipo().getDescricao());
        dto.setImobiliario(CadastroImobiliarioMemoriaDTO.from(cadastroImobiliarioMemoria));
        return dto;
    }

    public static MemoriaCadastroDTO from(MemoriaCadastro entity) {
        MemoriaCadastroDTO dto = new MemoriaCadastroDTO();
        dto.setId(entity.getId());
        dto.setExercicio(entity.getExercicio());
        dto.setDescricao(entity.getDescricao());
        dto.setDataMemoria(entity.getDataMemoria());
        dto.setTipo(entity.getTipo().getDescricao());
        return dto;
    }
}
