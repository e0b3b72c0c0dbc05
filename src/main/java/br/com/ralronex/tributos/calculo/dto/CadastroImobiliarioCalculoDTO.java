/*
 * Property calculation entry with Long keys. It adds cadastro, segmento, testada and
 * testadaGenerica, and its equality also includes the superclass fields.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString
@Data
public class CadastroImobiliarioCalculoDTO extends CadastroCalculoDTO<Long> {

    private ImobiliarioDTO cadastro;
    private ImobiliarioSegmentoDTO segmento;
    private ImobiliarioTestadaDTO testada;
    private ImobiliarioTestadaGenericaDTO testadaGenerica;

}
