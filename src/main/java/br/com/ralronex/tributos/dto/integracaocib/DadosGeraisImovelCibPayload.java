/*
 * Carries general data fields as a serializable Lombok object, with builder, both constructors,
 * accessors, equals, hashCode and toString generated.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DadosGeraisImovelCibPayload implements Serializable {

    private String inscricaoImobiliaria;

    private Long tipoImovel;

    private Long tpArquitetonico; //estilo

    private Long destinacaoImovel;

    private BigDecimal areaTerreno;

    private BigDecimal areaConstruida;

    private Long padraoConstrutivo;

    private Long qtdGaragem;

    /**
     * A Boolean wrapper, so the value may be null as well as true or false.
     */
    private Boolean temPiscina;

}
