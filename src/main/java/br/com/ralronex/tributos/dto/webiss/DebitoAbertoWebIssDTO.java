/*
 * Maps an open-debt response from JSON (status, message, document and a list of debts) and
 * converts those debts into DebitoDTO entries sorted by competence date.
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
public class DebitoAbertoWebIssDTO {

    @JsonProperty("RetornoStatus")
    private String retornoStatus;

    @JsonProperty("RetornoMensagem")
    private String retornoMensagem;

    @JsonProperty("Documento")
    private String documento;

    @JsonProperty("Dividas")
    private List<DividaAbertoWebIssDTO> dividas;

    /**
     * A null Dividas list yields an empty list. Entries with equal competence dates keep their
     * received order, since the sort is stable. A null date fails the comparison. Every entry
     * carries the same cnpjCpf.
     */
    public List<DebitoDTO> toDebitoDto(final String cnpjCpf) {
        return Optional.ofNullable(dividas).orElseGet(Collections::emptyList)
                .stream()
                .sorted(Comparator.comparing(DividaAbertoWebIssDTO::getDataCompetencia))
                .map(dividaAbertoWebIssDTO -> dividaAbertoWebIssDTO.toDebitoDTO(cnpjCpf))
                .toList();
    }
}
