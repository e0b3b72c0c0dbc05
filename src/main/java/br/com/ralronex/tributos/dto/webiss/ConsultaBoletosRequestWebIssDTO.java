/*
 * Holds the paging and filter criteria of a boleto query read from JSON. Properties it does not
 * declare are ignored instead of failing deserialization.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.List;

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
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsultaBoletosRequestWebIssDTO {

    @JsonProperty(value = "DataVencimento")
    private LocalDate dataVencimento;

    @JsonProperty(value = "Pagina")
    private Integer pagina;

    /**
     * These competence values are kept as raw strings, and no format is checked.
     */
    @JsonProperty(value = "PorCompetencia")
    private List<String> porCompetencia;

    @JsonProperty(value = "PorDebitante")
    private List<DebitanteRequestWebIssDTO> porDebitante;

    @JsonProperty(value = "PorDebito")
    private List<DebitoRequestWebIssDTO> porDebito;

    @JsonProperty(value = "PorAgrupamento")
    private List<AgrupamentoRequestWebIssDTO> porAgrupamento;

}
