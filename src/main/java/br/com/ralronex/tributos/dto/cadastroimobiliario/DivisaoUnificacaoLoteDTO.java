/*
 * Converts a DivisaoUnificacaoLote entity into a flat DTO, mapping its single cadastro and each
 * cadastro in its list with CadastroImobiliarioDTO.from.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote;
import br.com.ralronex.tributos.domain.imobiliario.DivisaoUnificacaoLote;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class DivisaoUnificacaoLoteDTO {

    private Long id;
    private TipoDivisaoUnificacaoLote tipo;
    private String usuario;
    private String observacao;
    private LocalDateTime data;

    private CadastroImobiliarioDTO cadastroImobiliario;
    private List<CadastroImobiliarioDTO> cadastrosImobiliarios = new ArrayList<>();

    /**
     * Expects a non-null entity, since its getters are called directly.
     */
    public static DivisaoUnificacaoLoteDTO from(DivisaoUnificacaoLote entity) {
        DivisaoUnificacaoLoteDTO dto = new DivisaoUnificacaoLoteDTO();
        dto.setId(entity.getId());
        dto.setCadastroImobiliario(CadastroImobiliarioDTO.from(entity.getCadastroImobiliario()));
        dto.setUsuario(entity.getUsuario());
        dto.setData(entity.getData());
        dto.setTipo(entity.getTipo());
        dto.setObservacao(entity.getObservacao());
        // Appends to the list created with the object, keeping the entity's order; an empty entity
        // list leaves it empty, while a null one throws NullPointerException at stream().
        dto.getCadastrosImobiliarios().addAll(entity.getCadastrosImobiliarios().stream().map(CadastroImobiliarioDTO::from).collect(Collectors.toList()));

        return dto;
    }

}
