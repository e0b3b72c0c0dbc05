/*
 * Copies a street entity into the integration's DTO, carrying its id, code and name and, when
 * present, its type and city as nested DTOs.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Logradouro;

import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A street (logradouro) for the Elogeo integration: id, municipal code, name, street type and city.
 */
@Data
@NoArgsConstructor
public class LogradouroElogeoDTO {

    private Long id;

    /**
     * Bean validation rejects the DTO when this is null; from fills it with the entity's
     * getLogradouro value.
     */
    @NotNull
    private Long codigo;

    private String nome;

    private TipoLogradouroElogeoDTO tipoLogradouro;

    private CidadeElogeoDTO cidade;

    public static LogradouroElogeoDTO from(Logradouro entity) {
        LogradouroElogeoDTO dto = new LogradouroElogeoDTO();
        dto.setId(entity.getId());
        dto.setCodigo(entity.getLogradouro());
        dto.setNome(entity.getDescricao());
        // A missing type or city leaves the field null instead of passing null to the nested from.
        Optional.ofNullable(entity.getTipoLogradouro()).map(TipoLogradouroElogeoDTO::from).ifPresent(dto::setTipoLogradouro);
        Optional.ofNullable(entity.getCidade()).map(CidadeElogeoDTO::from).ifPresent(dto::setCidade);
        return dto;
    }

}
