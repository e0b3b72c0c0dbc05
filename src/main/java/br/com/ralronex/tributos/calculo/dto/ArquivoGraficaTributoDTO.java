/*
 * Turns one delimited string into a list of tax-entry DTOs: the string is split into entries, and
 * each entry into four parts that map in order to code, amount, description and nickname.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.core.exception.EloValidationException;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class ArquivoGraficaTributoDTO {

    private String codigoTributo;

    private BigDecimal valorTributo;

    private String descricaoTributo;

    private String apelidoTributo;

    private static final int QUANTIDADE_ATRIBUTOS = 4;

    // Tributos separados por "###"; atributos de cada tributo separados por "##"
    public static List<ArquivoGraficaTributoDTO> stringToList(final String stringTributos) {

        // An empty input still yields one empty entry, which then fails the four-part check.
        final String[] tributos = stringTributos.split("###");

        return Stream.of(tributos).map(tributo -> {

            final String[] informacoesTributo = tributo.split("##");

            // Split drops trailing empty parts, so "A##1##B##" counts three parts and fails.
            if (informacoesTributo.length != QUANTIDADE_ATRIBUTOS) {
                throw new EloValidationException(String.format("Problema ao buscar informações dos tributos do carnê. Tributo:%s", tributo));
            }

            final ArquivoGraficaTributoDTO tributoDTO = new ArquivoGraficaTributoDTO();
            tributoDTO.setCodigoTributo(informacoesTributo[0]);
            // Throws if the amount part is not a plain decimal such as "12.50".
            tributoDTO.setValorTributo(new BigDecimal(informacoesTributo[1]));
            tributoDTO.setDescricaoTributo(informacoesTributo[2]);
            tributoDTO.setApelidoTributo(informacoesTributo[3]);
            return tributoDTO;

        }).collect(Collectors.toList());


    }

}
