/*
 * Request that pairs a debt filter with per-tax percentages and a legal situation.
 */
package br.com.ralronex.tributos.params;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Range;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = false)
@Data
@ToString
public class DebitoTributosPorcentagemParams {

    /**
     * Only checks that the filter is present. The filter's own fields are not validated here.
     */
    @NotNull(message = "Informe o filtro de débito")
    private DebitoFilterParams debitoFilters;

    @Valid
    @NotEmpty(message = "Informe ao menos um tributos")
    private List<DebitoTributoPorcentagemParams> tributos;

    /**
     * Accepts 0 through 3 inclusive. A null value passes, because Range does not check null.
     */
    @Range(min = 0, max = 3, message = "Informe a situação legal")
    private Integer situacaoLegal;
    
}
