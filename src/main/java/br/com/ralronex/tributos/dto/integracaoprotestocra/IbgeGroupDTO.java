/*
 * Pairs an ibge code with a cidade name and is built through Lombok's builder.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Builder
@EqualsAndHashCode(of = "ibge")
public class IbgeGroupDTO {

    private Long ibge;

    private String cidade;

}
