package br.com.ralronex.tributos.ws.domain;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The purpose (finalidade) chosen for a certificate: its id, exercício, the document type it issues and its
 * sequence within that type.
 */
@Data
@NoArgsConstructor
public class FinalidadeCertidao {

    private Long id;

    private Integer exercicio;

    private Integer tipoDocumento;

    private Integer sequencia;

}
