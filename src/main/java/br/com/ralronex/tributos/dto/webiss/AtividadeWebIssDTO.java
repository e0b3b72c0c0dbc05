/*
 * Builds activity entries from a CadastroMobiliario for JSON output. Null links along the path
 * leave fields null instead of failing, and the NON_NULL setting then leaves those fields out.
 */
package br.com.ralronex.tributos.dto.webiss;

import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.Atividade;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioAtividade;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AtividadeWebIssDTO {
    @JsonProperty("Atividade")
    private Long atividade;
    @JsonProperty("Descricao")
    private String descricao;
    @JsonProperty("Principal")
    private Boolean principal;

    /**
     * A null register or a null activity collection gives an empty list. toList returns a list
     * that cannot be modified.
     */
    public static List<AtividadeWebIssDTO> from(CadastroMobiliario cadastroMobiliario) {
        return Optional.ofNullable(cadastroMobiliario).map(CadastroMobiliario::getCadastroMobiliarioAtividades).orElse(Collections.emptyList())
                .stream().map(AtividadeWebIssDTO::fromMobiliarioAtividades).toList();
    }

    /**
     * Each field walks its own Optional chain. A null objeto or a null activity therefore leaves
     * fields null, and a null objeto serializes as {}.
     */
    public static AtividadeWebIssDTO fromMobiliarioAtividades(CadastroMobiliarioAtividade objeto) {
        return AtividadeWebIssDTO.builder()
                .atividade(ofNullable(objeto).map(CadastroMobiliarioAtividade::getAtividade).map(Atividade::getId).orElse(null))
                .descricao(ofNullable(objeto).map(CadastroMobiliarioAtividade::getAtividade).map(Atividade::getDescricao).orElse(null))
                .principal(ofNullable(objeto).map(CadastroMobiliarioAtividade::getAtividadePrincipal).orElse(null))
                .build();
    }
}
