/*
 * Pairs a cpfCnpj with its current TipoCertidaoDebitos as a search parameter, buildable through
 * Lombok's builder, either constructor or the of factory.
 */
package br.com.ralronex.tributos.dto.integracaowebiss;

import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ConsultaWebIssSearchParam {

    private String cpfCnpj;
    private TipoCertidaoDebitos situacaoAtual;

    /**
     * Both arguments are stored as given, with no null or format check.
     */
    public static ConsultaWebIssSearchParam of(final String cpfCnpj,
                                               final TipoCertidaoDebitos tipoCertidaoAtual) {

        return ConsultaWebIssSearchParam.builder()
            .cpfCnpj(cpfCnpj)
            .situacaoAtual(tipoCertidaoAtual)
            .build();
    }

}
