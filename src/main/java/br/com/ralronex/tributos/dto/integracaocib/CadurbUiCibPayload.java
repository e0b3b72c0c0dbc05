/*
 * Groups the parts of one CIB record: general data, built area, address and a list of titular
 * entries. @JsonNaming makes Jackson use UpperCamelCase keys, so dadosGeraisImovel is read and
 * written as DadosGeraisImovel.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonNaming(PropertyNamingStrategies.UpperCamelCaseStrategy.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CadurbUiCibPayload implements Serializable {
    private DadosGeraisImovelCibPayload dadosGeraisImovel;
    private AreaConstruidaComplCibPayload areaConstruida;
    private EnderecoImovelCibPayload enderecoImovel;
    private List<TitularCibPayload> titular;
}
