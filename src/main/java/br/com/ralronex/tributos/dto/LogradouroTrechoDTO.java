/*
 * Moves a street stretch between the domain entity and a validated transfer form. from() reads the
 * entity, taking the district through its sector, while toEntity() writes this DTO's values into
 * an existing entity and also fills the entity's sector description, district value and city from
 * the referenced objects.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.json.EloFilterable;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTrecho;
import br.com.ralronex.tributos.domain.Setor;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LogradouroTrechoDTO implements EloFilterable {

    private Long id;

    /**
     * These NotNull rules back toEntity(), which dereferences distrito, setor and logradouro and
     * throws NullPointerException if any of them is null.
     */
    @NotNull
    private Distrito distrito;

    @NotNull
    private Setor setor;

    @NotNull
    private Long logradouroTrecho;

    @NotNull
    private Logradouro logradouro;

    private Boolean exclusaoLogica = Boolean.FALSE;

    /**
     * Requires the entity's sector to be set, since the district is read through it.
     */
    public static LogradouroTrechoDTO from(LogradouroTrecho logradouroTrecho) {
        LogradouroTrechoDTO dto = new LogradouroTrechoDTO();
        dto.setId(logradouroTrecho.getId());
        dto.setDistrito(logradouroTrecho.getSetor().getDistrito());
        dto.setSetor(logradouroTrecho.getSetor());
        dto.setLogradouroTrecho(logradouroTrecho.getLogradouroTrecho());
        dto.setLogradouro(logradouroTrecho.getLogradouro());
        dto.setExclusaoLogica(logradouroTrecho.getExclusaoLogica());
        return dto;
    }

    /**
     * Mutates and returns the passed entity; id and exclusaoLogica are never written, so an
     * updated record keeps its identity and deletion flag.
     */
    public LogradouroTrecho toEntity(LogradouroTrecho logradouroTrecho) {
        logradouroTrecho.setSetor(setor);
        logradouroTrecho.setLogradouroTrecho(this.logradouroTrecho);
        logradouroTrecho.setDescricaoSetor(setor.getSetor());
        logradouroTrecho.setDistrito(distrito.getDistrito());
        logradouroTrecho.setCidade(logradouro.getCidade());
        logradouroTrecho.setLogradouro(logradouro);
        return logradouroTrecho;
    }
}
