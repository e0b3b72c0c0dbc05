/*
 * Maps a special-regime debt response from JSON (status, message, document and a list of debts)
 * and turns those debts into DebitoDTO entries ordered by competence date.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.dto.DebitoDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DebitoAbertoRegimeEspecialWebIssDTO {

    @JsonProperty("RetornoStatus")
    private String retornoStatus;

    @JsonProperty("RetornoMensagem")
    private String retornoMensagem;

    @JsonProperty("Documento")
    private String documento;

    @JsonProperty("Dividas")
    private List<DividaRegimeEspecialWebIssDTO> dividas;

    /**
     * A missing Dividas list gives an empty result. Otherwise the debts are sorted ascending by
     * competence date, so a null date throws. Each debt is converted with the given cnpjCpf into
     * an unmodifiable list.
     */
    public List<DebitoDTO> toDebitoDto(final String cnpjCpf) {
        return Optional.ofNullable(dividas).orElseGet(Collections::emptyList)
                .stream()
                .sorted(Comparator.comparing(DividaRegimeEspecialWebIssDTO::getDataCompetencia))
                .map(divida -> divida.toDebitoDTO(cnpjCpf))
                .toList();
    }
}
