/*
 * Pairs token settings with certificate data in one holder that Lombok gives accessors, a builder
 * and constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DadosHeaderSicoob {

    private DadosTokenSicoob dadosTokenSicoob;

    private CertificadoSicoobDTO certificadoSicoobDTO;

}
