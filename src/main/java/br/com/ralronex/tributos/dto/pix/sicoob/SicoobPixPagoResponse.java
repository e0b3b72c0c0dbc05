/*
 * Pairs the query parameters with the list of returned records.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import java.util.List;

import lombok.Data;

@Data
public class SicoobPixPagoResponse {

    private SicoobPixPagoParametros parametros;

    private List<SicoobPixPago> pix;
}
